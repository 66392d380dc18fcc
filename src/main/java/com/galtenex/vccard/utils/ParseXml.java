/*
 * Parses small XML documents with the JDK DOM parser. One path writes the root's child elements,
 * in document order, into the same-named declared fields of a bean by reflection; the other keys
 * every direct child node of the root by node name in a map. Both let any failure escape unchecked
 * through rethrow.
 */
package com.galtenex.vccard.utils;

import com.galtenex.vccard.bean.YESSafe;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParseXml {

	public static YESSafe parseXml(InputStream inputStream) {
		// Fourteen field names filled in this order: the first child element goes to app_version,
		// the next to column1, and so on.
		String[] attrNames = { "app_version", "column1", "column2", "column3",
				"column4", "column5", "column6", "column7", "column8",
				"column9", "column10", "column11", "column12", "column13" };
		YESSafe yesSafeObj = (YESSafe) parseXml(attrNames, inputStream,
				new YESSafe());
		return yesSafeObj;
	}

	@SuppressWarnings("rawtypes")
	public static Object parseXml(String[] attrNames, InputStream inputStream,
			Object obj) {
		try {
			if (obj == null)
				throw new Exception("obj is null");

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(inputStream);
			Element root = doc.getDocumentElement();
			NodeList list = root.getChildNodes();

			Class clazz = obj.getClass();
			Field field = null;
			int i = 0;

			// The index i moves forward through the child list across all names, so the n-th name
			// receives the n-th child element; for <r><a>1</a><b>2</b></r> and the names
			// app_version and column1, the fields get 1 and 2.
			for (String attrName : attrNames) {
				if (list == null)
					continue;
				// Finds only fields declared on obj's own class, not inherited ones, and throws
				// NoSuchFieldException for an absent name, which ends the parse.
				field = clazz.getDeclaredField(attrName);
				if (field == null)
					continue;
				// text between the elements is skipped; fields past the last element stay unset
				while (list.item(i) != null && list.item(i).getNodeType() != Node.ELEMENT_NODE)
					i++;
				if (list.item(i) == null)
					continue;
				field.setAccessible(true);
				// The text is stored as a String, so a target field of another type makes set
				// throw IllegalArgumentException.
				field.set(obj, list.item(i).getTextContent());
				field.setAccessible(false);
				i++;
			}
			return obj;
		} catch (Exception e) {
			throw rethrow(e);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Map parseXml(byte[] xml_bytes) {
		try {
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
					xml_bytes);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Map map = new HashMap();
			Document doc = builder.parse(bytearrayinputstream);
			Element root = doc.getDocumentElement();
			NodeList list = root.getChildNodes();
			// Text and comment nodes are put in too, under names such as #text, and a repeated
			// name keeps only its last value.
			for (int i = 0; i < list.getLength(); i++)
				map.put(list.item(i).getNodeName(), list.item(i).getTextContent());
			return map;
		} catch (Exception e) {
			throw rethrow(e);
		}
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(
			Throwable thrown) throws T {
		// The unchecked cast is erased and T is inferred as RuntimeException at each call site, so
		// the original exception propagates unchanged; the return type only lets callers write
		// throw rethrow(e).
		throw (T) thrown;
	}
}
