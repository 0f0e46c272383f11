package app.di.injectors;

/**
 * App-wide module placed in SingletonComponent, named by string.
 */
@ma.a_2(components = "dagger.hilt.components.SingletonComponent", modules = "com.dorderio.app.di.AppModule")
public class AppModule {}
