/*
 * Builds the XML requests and field definitions for the per-tier sub-technology breakdown.
 * getApptierOrder runs the tier-order request and keeps only tiers with a positive APPTIER_ORDER
 * and tech code DN, WW or JE. That filtered list feeds two paths. getSmtRequest expands column
 * placeholders into one column per sub-tech per tier. getTransactionBreakDownFields builds field
 * elements with matching numbered ids, and getSourceElements reduces the tiers to their distinct
 * tech codes. No mutable state is shared; only the logger is static.
 */
package com.sydalia.tpm.portal.portlets;

import com.sydalia.portal.exceptions.I3ServerResponseException;
import com.sydalia.portal.shared.Util;
import com.sydalia.tpm.engine.resources.ResourceUtil;
import com.sydalia.tpm.engine.solutions.EngineManagerAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.GenericPortlet;
import javax.portlet.RenderRequest;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class SMTUtil {
       
        protected final static Logger m_logger= Logger.getLogger(SMTUtil.class.getName());
       
        public static String getSmtRequest(EngineManagerAPI engineManager, String requestName, String numOfSubTechs, List<Element> apptiers) throws Exception {
                Element request;
                try{
                        // A request named with the count suffix, for example "Locations_5", is
                        // tried first. Any exception from that lookup falls back to the plain
                        // request name.
                        request = ResourceUtil.getRequest(requestName + "_" + numOfSubTechs);
                }catch(Exception e){
                        request = ResourceUtil.getRequest(requestName);
                }
               
                int apptiersNum = apptiers.size();
                String requestStr = Util.getStringFromElement(request);
               
                // replaceAll treats the placeholder as a regex, but it holds only literal
                // characters. The generated column text contains no '$' or backslash, so it is
                // inserted unchanged.
                requestStr = requestStr.replaceAll("!~avg-res-time-columns!~", getColumns(numOfSubTechs, apptiersNum, "AVG_RES_TIME_"));
                requestStr = requestStr.replaceAll("!~res-precent-columns!~", getColumns(numOfSubTechs, apptiersNum, "RES_PERCENT_"));
                requestStr = requestStr.replaceAll("!~res-time-columns!~", getColumns(numOfSubTechs, apptiersNum, "RES_TIME_"));
                requestStr = requestStr.replaceAll("!~res-time-columns!~", getColumns(numOfSubTechs, apptiersNum, "RES_TIME_"));
               
                return requestStr;
        }

        /**
         * Emits numOfColumns column elements per tier, numbered consecutively across tiers. With
         * numOfSubTechs "5", two tiers and prefix "RES_TIME_", tier 0 gets RES_TIME_1 to
         * RES_TIME_5 and tier 1 gets RES_TIME_6 to RES_TIME_10. An empty tier list yields an empty
         * string.
         */
        private static String getColumns(String numOfSubTechs, int apptiersNum, String columnName) {
                StringBuilder sb = new StringBuilder();
                int numOfColumns = Integer.valueOf(numOfSubTechs);
                for (int apptierNum = 0; apptierNum < apptiersNum; apptierNum++) {
                        for (int colNum = 1 ; colNum <= numOfColumns; colNum++) {
                                sb.append("<column name=\"")
                                        .append(columnName)
                                        .append(colNum + (numOfColumns * apptierNum))
                                        .append("\" id=\"false\" />");
                        }
                }
                return sb.toString();
        }
       
        /**
         * Collects each distinct TECH_CODE once, in order of first appearance. The map serves only
         * as a seen-set. A list that yields no objects raises I3ServerResponseException with the
         * "noSource" message.
         */
        public static Element getSourceElements(List<Element> apptiers) throws Exception{
                Element source = new Element("source");
                List<Element> objects = new ArrayList<Element>();
                Map <String, String> techs = new HashMap<String, String>();
               
                for (Element apptierDetails : apptiers) {
                        String tech = apptierDetails.getChildText("TECH_CODE");
                       
                        if (!techs.containsKey(tech)) {
                                Element sourceObject = new Element("object");
                                sourceObject.addContent(tech);
                               
                                objects.add(sourceObject);
                                techs.put(tech, tech);
                        }
                }
               
                if (objects.size() == 0) {
                        throw new I3ServerResponseException(Util.getLoggerMessages("noSource"));
                }
               
                source.addContent(objects);
                return source;
        }

        public static Element getSourceElements(EngineManagerAPI engineManager) throws Exception {
                List<Element> apptiers = SMTUtil.getApptierOrder(engineManager);
                return getSourceElements(apptiers);
        }
       
        public static List<Element> getApptierOrder(EngineManagerAPI engineManager) throws Exception{
                String requestStr = getApptiersRequest();
                return getApptierOrder(engineManager, requestStr);
        }
       
        public static List<Element> getApptierOrder(EngineManagerAPI engineManager, String envId, String proxyId) throws Exception{
                String requestStr = getApptiersRequest();
                requestStr = requestStr.replaceAll("!~envId!~", envId);
                requestStr = requestStr.replaceAll("!~proxyId!~", proxyId);
                return getApptierOrder(engineManager, requestStr);
        }

        private static String getApptiersRequest() throws Exception {
                Element request = ResourceUtil.getRequest("TransactionBreakdownApptierOrder");
                return Util.getStringFromElement(request);
        }

        /**
         * Integer.valueOf throws NumberFormatException when APPTIER_ORDER is missing or
         * non-numeric, which aborts the whole call. Kept rows are cloned, so the returned elements
         * are detached from the engine's result document.
         */
        private static List<Element> getApptierOrder(EngineManagerAPI engineManager, String apptiersRequest)
                        throws Exception {
                List<Element> outputRows = new ArrayList<Element>();
               
                List<Element> apptierRows = BasicTpmPortlet.extractRows(engineManager.getRowsetByRequest(apptiersRequest));
                List<String> supportedTechs = new ArrayList<String>();
                supportedTechs.add("DN");
                supportedTechs.add("WW");
                supportedTechs.add("JE");
               
               
                for (Element apptierDetails : apptierRows) {
                        String tech = apptierDetails.getChildText("TECH_CODE");
                        String orderStr = apptierDetails.getChildText("APPTIER_ORDER");
                        int order = Integer.valueOf(orderStr);
                        if ((order > 0) && (supportedTechs.contains(tech))){
                                outputRows.add( (Element) apptierDetails.clone());
                        }
                }
               
                return outputRows;
        }
       
        /**
         * Walks the tiers in list order. A tier yields fields only when its order is positive and
         * the breakdown definition has a child named after its tech code. Each SUB-TECH under that
         * child becomes one field, so the returned list follows tier order, then sub-tech order.
         */
        public static List<Element> getTransactionBreakDownFields(EngineManagerAPI engineManager, GenericPortlet  portlet, String columnPrefix, RenderRequest renderRequest, List<Element> apptiers, String numOfSubTechs) throws Exception {
                Element techsBreakdown = getTechnologiesBreakdownDefinition(numOfSubTechs);
               
                m_logger.debug("techsBreakdown - " + new XMLOutputter().outputString(techsBreakdown));
               
                List<Element> fieldsReversed = new ArrayList<Element>();
               
               
                for (Element apptierDetails : apptiers) {
                        String tech = apptierDetails.getChildText("TECH_CODE");
                        String orderStr = apptierDetails.getChildText("APPTIER_ORDER");
                        String apptierName = apptierDetails.getChildText("APPTIER_NAME"); 
                        int order = Integer.valueOf(orderStr);
                        if (order > 0) {
                                Element techBreakdown = techsBreakdown.getChild(tech);
                                if (techBreakdown != null){
                                        for( Object subTech : techBreakdown.getChildren("SUB-TECH")) {
                                                Element subTechElement = (Element)subTech;
                                                Element field = new Element("field");
                                                // column index: apptier block offset plus the sub-tech order within it
                                                int subTechOrder = Integer.valueOf(subTechElement.getAttributeValue("order"));
                                                // With numOfSubTechs "5", tier order 2, sub-tech
                                                // order 3 and prefix "RES_TIME_", the id is
                                                // RES_TIME_8. This matches getColumns numbering when
                                                // a tier's APPTIER_ORDER equals its one-based
                                                // position in the list.
                                                field.setAttribute("id", columnPrefix+((order-1)*Integer.valueOf(numOfSubTechs) + subTechOrder));
                                                field.setAttribute("color", subTechElement.getAttributeValue("color"));
                                               
                                                String caption = getCaption(engineManager, subTechElement);
                                                
                                                // The full caption carries the tier name for the
                                                // table, while legendCaption keeps only the sub-tech
                                                // caption.
                                                field.setAttribute("caption", caption + " - " + apptierName);
                                                field.setAttribute("legendCaption", caption);
                                                field.setAttribute("format", "duration-HH:MI:SS.TTT");
                                                field.setAttribute("tech", tech);
                                                fieldsReversed.add(field);
                                        }
                                }
                        }
                }
               
                return fieldsReversed;
               
        }
        
        /**
         * The caption attribute must be present. For captions starting with "Custom", the last
         * character is taken as the number; for example "Custom3" queries the registry path ending
         * technology-text-C3. The caption is replaced only when the answer has a get element
         * holding that child; otherwise the configured caption is returned.
         */
        private static String getCaption(EngineManagerAPI engineManager,
				Element subTechElement) throws Exception {
        	String caption = subTechElement.getAttributeValue("caption");
        	if(caption.startsWith("Custom")){
        		String customNum = caption.substring(caption.length() -1, caption.length());
        		String registryQuery = Util.getStringFromElement(ResourceUtil.getRequest("I3MainRegistryQuery"));
        		registryQuery = registryQuery.replace("!~path!~", "registry/products/insight/focalpoint/custom-exits-points/technology-text-C" + customNum);
        		Element ans =  engineManager.getRowsetByRequest( registryQuery);
        		if(ans != null && ans.getChild("get")!= null){
        			Element textelm = ans.getChild("get").getChild("technology-text-C" + customNum);
        			if(textelm != null){
		        		caption = textelm.getText();
		        	}
        		}
        	}
			return caption;
		}

		/**
		 * Reads the sub-tech configuration file and returns the TECH element under
		 * SUB-TECHS-<numOfSubTechs>. Its children are looked up by tech code in
		 * getTransactionBreakDownFields. If either element is absent, getChild returns null and
		 * the chained call throws NullPointerException.
		 */
		private static Element getTechnologiesBreakdownDefinition(String numOfSubTechs) throws Exception {
                String strInitFilePath = "../config/SmartLinkSubTechs/SmartLinkSubTechs.xml"; 
                Element subTechs = ResourceUtil.getXml(strInitFilePath);
                return subTechs.getChild("SUB-TECHS-"+numOfSubTechs).getChild("TECH");
        }
       
}
