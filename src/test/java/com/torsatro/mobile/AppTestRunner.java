package com.torsatro.mobile;

import com.torsatro.stub.TestBackend;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runner.notification.RunNotifier;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the stand-in backend: started before the application (whose onCreate already
 * sends requests), reset before each test, and shared with the sandbox.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        TestBackend.start();
    }

    @Override
    protected void runChild(FrameworkMethod method, RunNotifier notifier) {
        TestBackend.reset();
        super.runChild(method, notifier);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.torsatro.stub")
                .doNotAcquirePackage("com.google.gson")
                .build();
    }
}
