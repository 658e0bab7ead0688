// Stand-in of the UC game SDK: base of the objects that receive its events (methods marked @Subscribe).
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
