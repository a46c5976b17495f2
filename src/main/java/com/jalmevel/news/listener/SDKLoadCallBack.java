/*
 * Callback that receives the model whose loading failed.
 */
package com.jalmevel.news.listener;

import com.jalmevel.news.model.BaseModel;

public interface SDKLoadCallBack{
    void loadError(BaseModel model);
}
