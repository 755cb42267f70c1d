/*
 * Stand-in for the framework's interface of beans that render themselves as a <Record>
 * (com.valbetor.jraf.services.XmlAble).
 */
package com.valbetor.jraf.services;

import org.jdom.Element;

import com.valbetor.jraf.BimisException;

public interface XmlAble {

	Element toXml() throws BimisException;

	Element toXmlList() throws BimisException;
}
