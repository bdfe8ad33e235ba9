package com.torsatro.mobile.view.convenientbanner.holder;

/**
 * Makes one Holder for each banner page.
 */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
