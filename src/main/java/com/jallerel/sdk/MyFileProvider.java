/*
 * Empty subclass of FileProvider that gives the SDK its own provider class.
 */
package com.jallerel.sdk;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
