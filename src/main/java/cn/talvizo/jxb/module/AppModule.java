/*
 * Guice module that supplies app-wide objects through @Provides methods: a UI event bus, a
 * background event bus and a Picasso image loader. configure() adds no bindings of its own, and
 * @Singleton makes the injector call each provider only once.
 */
package cn.talvizo.jxb.module;

import cn.talvizo.jxb.TalvizoContext;
import cn.talvizo.jxb.bus.BackgroundBus;
import cn.talvizo.jxb.bus.UiBus;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;

public class AppModule extends AbstractModule {

    @Override
    protected void configure() {
    }

    /**
     * UI消息总线
     *
     * @return
     */
    @Provides
    @Singleton
    UiBus provideUiBus() {
        return new UiBus();
    }


    /**
     * 后台消息总线
     * @return
     */
    @Provides
    @Singleton
    BackgroundBus provideBackgroundBus() {
        return new BackgroundBus();
    }

    /**
     * 图片下载器对象
     *
     * @return
     */
    @Provides
    @Singleton
    Picasso picasso() {

        // Prefers the external cache directory and falls back to the internal cache when
        // getExternalCacheDir() returns null, as it does when external storage is unavailable.
        File downloadCacheDir = TalvizoContext.getInstance().getContext().getExternalCacheDir() == null ?
                TalvizoContext.getInstance().getContext().getCacheDir() :
                TalvizoContext.getInstance().getContext().getExternalCacheDir();

        // Define the directory
        File cacheDirectory = new File(downloadCacheDir, "images");

        // Check if the directory is there, and if not, create it
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
        }


        // Picasso fetches images through OkHttp, whose disk cache lives in the images subdirectory
        // created above.
        return new Picasso.Builder(TalvizoContext.getInstance().getContext())
                .downloader(new OkHttpDownloader(cacheDirectory))
                .build();
    }


}
