package com.pspdfkit.internal.views.page.subview;

import rxfunctions.Consumer;

/**
 * Custom on-error consumer that logs errors occurring while loading the link annotations.
 */
public final class LinkErrorConsumer implements Consumer {
    public LinkErrorConsumer() {
    }

    /**
     * The int argument is ignored.
     */
    public LinkErrorConsumer(int i) {
    }

    /**
     * The error from the load chain is cast to Throwable and passed to the shared logger.
     */
    @Override
    public final void accept(Object t) {
        AnnotationsSubview.onLinkLoadError((Throwable) t);
    }
}
