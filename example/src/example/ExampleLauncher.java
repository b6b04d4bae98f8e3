/*
 * Starts ExampleActivity under Robolectric, the host that stands in for a device here. It is the
 * README's start command (mvn -q test -Pexample), not a test.
 */
package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

  @Test
  public void start() {
    Robolectric.buildActivity(ExampleActivity.class).setup();
  }
}
