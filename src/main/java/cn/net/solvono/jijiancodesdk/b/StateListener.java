/*
 * Marker interface with no methods; MonitorState implements it.
 */
package cn.net.solvono.jijiancodesdk.b;

public interface StateListener {
}
