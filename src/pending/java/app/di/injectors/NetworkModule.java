package app.di.injectors;

/**
 * SingletonComponent module referenced by string, like AppModule and DataModule.
 */
@ma.a_2(components = "dagger.hilt.components.SingletonComponent", modules = "com.dorderio.app.di.NetworkModule")
public class NetworkModule {}
