/*
 * Adds nothing to FileProvider; all its file-sharing behaviour is inherited.
 */
package com.solmevio.saraku.buyer.utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
