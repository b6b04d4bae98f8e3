/*
 * Supplies an object's fields for reflective lookups, as returned by IntegrationUtils.getFields
 * with its flag set to true.
 */
package com.dralatec.traceback.integrations.facebookan;

import com.dralatec.traceback.IntegrationUtils;

import java.lang.reflect.Field;

final class AdFieldGetterExtra implements IntegrationUtils.FieldGetter {

    @Override
    public Field[] get(Object obj) {
        return IntegrationUtils.getFields(obj, true);
    }

}
