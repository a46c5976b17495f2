/*
 * Runs one fingerprint computation as a Callable task. call() asks the ImgSimilarUnit for the
 * fingerprint of mPath, then passes it to the listener together with the FingerprintInfo and image
 * object given to the constructor, which it hands back unchanged.
 */
package com.cx.tools.check.img;

import java.util.concurrent.Callable;

public class FingerprintCallable<T extends ImgCheckAble> implements Callable<Boolean> {
    ImgSimilarCache.FingerprintInfo mInfo;
    String mPath;
    T mImg;
    private ImgSimilarUnit mSimilarPhoto;
    IFingerprintLisener<T> mListener;

    public FingerprintCallable(ImgSimilarCache.FingerprintInfo info, String path, T img
            , ImgSimilarUnit similarPhoto, IFingerprintLisener<T> listener) {
        mInfo = info;
        mPath = path;
        mImg = img;
        mSimilarPhoto = similarPhoto;
        mListener = listener;
    }

    @Override
    public Boolean call() {
        char[] fingerprint = mSimilarPhoto.getFingerprint(mPath);
        if (mListener != null) {
            mListener.callBackFingerprint(mInfo, mPath, mImg, fingerprint);
        }
        // The result is always null, so the fingerprint reaches the caller only through the
        // listener.
        return null;
    }

    public static interface IFingerprintLisener<T extends ImgCheckAble> {
        void callBackFingerprint(ImgSimilarCache.FingerprintInfo info, String filePath, T img, char[] fingerprint);
    }
}
