/*
 * Optional device-testing flag read by setConfig; null leaves the setting unchanged.
 */
package uts.sdk.modules.velmerenTalkcloudplus

import io.dcloud.uts.UTSObject

open class ConfigOption (
  var deviceTesting: Boolean? = null
): UTSObject() {
}
