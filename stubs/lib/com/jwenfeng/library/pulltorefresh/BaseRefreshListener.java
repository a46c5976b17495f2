/*
 * Replacement of the pull-to-refresh library com.jwenfeng.library.pulltorefresh (not served by
 * any registry here), written from this project's calls; not the library's own source.
 */
package com.jwenfeng.library.pulltorefresh;

public interface BaseRefreshListener {
    /** The content was pulled down and let go: load it anew, then call finishRefresh. */
    void refresh();

    /** The content was pulled up at its end: load more, then call finishLoadMore. */
    void loadMore();
}
