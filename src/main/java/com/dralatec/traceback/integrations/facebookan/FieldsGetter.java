/*
 * Lists an object's fields for IntegrationUtils.getObjectField by delegating to
 * IntegrationUtils.getFields.
 */
package com.dralatec.traceback.integrations.facebookan;

import com.dralatec.traceback.IntegrationUtils;

import java.lang.reflect.Field;

final class FieldsGetter implements IntegrationUtils.FieldGetter {

	@Override
	public final Field[] get(Object obj) {
		return IntegrationUtils.getFields(obj);
	}
}
