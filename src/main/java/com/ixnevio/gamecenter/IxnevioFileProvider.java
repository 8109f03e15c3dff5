package com.ixnevio.gamecenter;

import android.support.v4.content.FileProvider;

/**
 * 自定义 FileProvider
 */
public class IxnevioFileProvider extends FileProvider {

}
