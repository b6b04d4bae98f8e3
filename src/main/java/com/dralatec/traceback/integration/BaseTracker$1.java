package com.dralatec.traceback.integration;

import com.dralatec.traceback.IntegrationUtils;

import java.lang.reflect.Field;

final class BaseTracker$1 implements IntegrationUtils.FieldGetter {
    private BaseTracker tracker;

    BaseTracker$1(BaseTracker baseTracker) {
        this.tracker = baseTracker;
    }

    @Override
    public final Field[] get(Object obj) {
        return DeviceInfo.getAllFields(obj, true);
    }
}
