/*
 * Extends the androidx FileProvider without overriding anything, so all behaviour is inherited.
 */
package com.cydalio.erp.concretecloud.erp.fileprovider;

import androidx.core.content.FileProvider;

public class ErpFileProvider extends FileProvider {



}
