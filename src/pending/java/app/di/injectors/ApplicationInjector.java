package app.di.injectors;

/**
 * Only application-level entry point here, placed in SingletonComponent rather than an Android
 * component.
 */
@ma.a_2(components = "dagger.hilt.components.SingletonComponent", entryPoints = "com.dorderio.app.Dorderio_GeneratedInjector")
public class ApplicationInjector {}
