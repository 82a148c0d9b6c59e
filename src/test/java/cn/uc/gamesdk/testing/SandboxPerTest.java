package cn.uc.gamesdk.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a sandbox (class loader) of its own, as the SDK would run in a new process: it
 * keeps its state (init, login, listeners) in static fields for the life of the process. An
 * instrumented package named after the test makes its sandbox key unique.
 */
public class SandboxPerTest extends RobolectricTestRunner {

	public SandboxPerTest(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Robolectric shares a sandbox between equal configurations; a package unique to the
		// method name makes each test's configuration, class loader and static fields its own.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.addInstrumentedPackage("sandbox." + method.getName()).build();
	}
}
