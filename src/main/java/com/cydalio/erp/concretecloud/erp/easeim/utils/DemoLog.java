/*
 * Subclasses EMLog without adding members, so EMLog's static logging methods can be called through
 * this name.
 */
package com.cydalio.erp.concretecloud.erp.easeim.utils;

import com.hyphenate.util.EMLog;

public class DemoLog extends EMLog{
}
