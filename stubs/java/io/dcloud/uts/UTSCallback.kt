// Stand-in for the UTS host runtime: only what the UTS plugins call. A script function handed to
// a plugin; the host implements invoke.
package io.dcloud.uts

abstract class UTSCallback {

    abstract operator fun invoke(vararg args: Any?): Any?
}
