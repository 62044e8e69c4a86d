/*
 * Adds nothing to the support FileProvider; all its behaviour is inherited.
 */
package com.mivorio.dev824204.app1075721;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
