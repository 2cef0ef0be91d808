package org.cocos2dx.plugin;

/** Base of the pay plugins, as AbstractLogin is of the login plugins. */
public abstract class AbstractIAP implements InterfaceIAP {
}
