/*
 * Helpers that read XML into DOM documents and find or remove elements by tag name. Both
 * getDocument overloads treat the location as a URL and turn off external general and parameter
 * entities on the DocumentBuilderFactory. Each overload logs any failure as SEVERE and rethrows it
 * unchanged. The schema overload also checks the file against an XSD before parsing it. The
 * element helpers all rely on getElementsByTagName, so they match descendants at any depth, not
 * only direct children.
 */
package com.pellevex.decimator.util;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A collection of various utilities for manipulating XML.
 *
 */
public class XmlUtilities {
    /**
     * The schema overload hands these feature and property names to the DocumentBuilderFactory as
     * attributes, turning on validation against an XSD that has no target namespace.
     */
    private static final String VALIDATION = "http://xml.org/sax/features/validation";
    private static final String VALID_SCHEMA = "http://apache.org/xml/features/validation/schema";
    private static final String NO_NAMESPACE_LOCATION = "http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation";

    private static Logger _logger = DecimatorLogger.getLogger(XmlUtilities.class.getName());

    private XmlUtilities() {
        throw new RuntimeException("Constructor not supported.");
    }

    /**
     * Returns the first matching descendant in document order, at any depth; item(0) yields null
     * when nothing matches, so callers get null rather than an exception.
     */
    static public Element findChildElement(Element parent, String name) {
        Element e = null;
        NodeList nl = parent.getElementsByTagName(name);

        if (nl != null) {
            e = (Element) nl.item(0);
        }
        return e;
    }

    public static ArrayList<Element> getChildElements(Element e, String elementName) {
        ArrayList<Element> childElements = new ArrayList<Element>();
        NodeList nl = e.getElementsByTagName(elementName);

        if (nl != null) {
            for (int i = 0; i < nl.getLength(); i++) {
                childElements.add( (Element) nl.item(i));
            }
        }
        return childElements;
    }

    public static Document getDocument(String xmlFile) throws Exception {
        URL fileURL = null;
        
        try {
            String systemID = xmlFile;
            
            // The location must be a valid URL; its string form is used as the system ID.
            fileURL = new URL(xmlFile);
            if (fileURL != null) {
                systemID = fileURL.toString();
            }
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Disabling both external entity features keeps the parser from pulling in content
            // referenced by entity declarations.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(systemID);
    
            return doc;
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "Unable to get the Document for " + xmlFile + ".", e);
            throw e;
        }
    }

    public static Document getDocument(URI xsdFileURI, String xmlFile) throws ParserConfigurationException, SAXException, IOException {
        URL fileURL = null;

        try {
            String systemID = xmlFile;

            // The location must be a valid URL; its string form is used as the system ID.
            fileURL = new URL(xmlFile);
            if (fileURL != null) {
                systemID = fileURL.toString();
            }
            SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            Schema s = sf.newSchema(xsdFileURI.toURL());
            // Validate the file against the schema before parsing it.
            Validator validator = s.newValidator();
            // An empty ACCESS_EXTERNAL_DTD value allows no protocol for loading external DTDs
            // during validation.
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            // Validation reads xmlFile itself, not the URL string; an invalid document throws
            // SAXException and is never parsed.
            validator.validate(new StreamSource(xmlFile));

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // The file is validated again during parsing, with the same schema named as the
            // no-namespace schema location.
            dbf.setAttribute(VALIDATION, Boolean.TRUE);
            dbf.setAttribute(VALID_SCHEMA, Boolean.TRUE);
            dbf.setAttribute(NO_NAMESPACE_LOCATION, xsdFileURI.toString());
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(systemID);

            return doc;
        }
        catch (IOException ioe) {
            _logger.log(Level.SEVERE, "Unable to get the Document for " + xmlFile + ".", ioe);
            throw ioe;
        }
        catch (SAXException saxe) {
            _logger.log(Level.SEVERE, "Unable to parse the Document for " + xmlFile + ".", saxe);
            throw saxe;
        }
        catch (ParserConfigurationException pce) {
            _logger.log(Level.SEVERE, "Unable to use parser for " + xmlFile + ".", pce);
            throw pce;
        }
    }

    /*Remove all the elements inside the parent element with the given name.*/
    /*This removes all elements, not just direct children, but anything that*/
    /*ends up under the parent is fair game.*/
    static public void removeChildElements(Element parent, String name) {
        // getElementsByTagName returns a live list that shrinks as nodes leave the tree, so the
        // nodes are copied out first; removing them while indexing the live list would skip every
        // other match.
        NodeList nl = parent.getElementsByTagName(name);
        ArrayList<Node> nodesToRemove = new ArrayList<Node>();

        if (nl != null) {
            int length = nl.getLength();
            for (int i = 0; i < length; i++) {
                nodesToRemove.add(nl.item(i));
            }
        }
        for (Node node: nodesToRemove) {
            node.getParentNode().removeChild(node);
        }
    }
    
}
