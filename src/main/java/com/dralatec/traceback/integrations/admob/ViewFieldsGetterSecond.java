/*
 * Supplies the fields that IntegrationUtils.getObjectField searches for findAdKey, delegating to
 * IntegrationUtils.getFields with its flag set to true.
 */
package com.dralatec.traceback.integrations.admob;

import com.dralatec.traceback.IntegrationUtils;

import java.lang.reflect.Field;

final class ViewFieldsGetterSecond implements IntegrationUtils.FieldGetter {

    @Override
    public final Field[] get(Object obj) {
        return IntegrationUtils.getFields(obj, true);
    }
}
