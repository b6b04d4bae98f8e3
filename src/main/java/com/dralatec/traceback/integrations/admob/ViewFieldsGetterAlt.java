/*
 * Supplies the fields that IntegrationUtils.getObjectField searches for findSessionId, delegating
 * to IntegrationUtils.getFields with its flag set to true.
 */
package com.dralatec.traceback.integrations.admob;

import com.dralatec.traceback.IntegrationUtils;

import java.lang.reflect.Field;

final class ViewFieldsGetterAlt implements IntegrationUtils.FieldGetter {

    @Override
    public final Field[] get(Object obj) {
        return IntegrationUtils.getFields(obj, true);
    }
}
