/*
 * Inherits all file-sharing behaviour from the support library FileProvider unchanged, under its
 * own class name.
 */
package com.norrilor.cute.wallpaper.kawaii.hdwallpaper;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
