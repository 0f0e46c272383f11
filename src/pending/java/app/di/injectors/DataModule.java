package app.di.injectors;

/**
 * Module in SingletonComponent; the class name is not compile-checked.
 */
@ma.a_2(components = "dagger.hilt.components.SingletonComponent", modules = "com.dorderio.app.di.DataModule")
public class DataModule {}
