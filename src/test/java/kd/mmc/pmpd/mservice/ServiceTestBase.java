package kd.mmc.pmpd.mservice;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;
import stubs.Store;

/**
 * Each test starts on a fresh copy of stubs/example.json and calls the services as the platform does.
 */
public abstract class ServiceTestBase {

    @BeforeEach
    void loadStore() throws IOException {
        Store.load(new File("stubs/example.json"));
    }

    protected static <T> T invoke(String service, String method, Object... args) {
        return (T) DispatchServiceHelper.invokeBizService("mmc", "pmpd", service, method, args);
    }

    protected static DynamicObject stored(String entity, int index) {
        return Store.objects(entity).get(index);
    }
}
