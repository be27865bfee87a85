/*
 * Keeps one community's settings in an XML file in the directory derived from CONFIG_XML_PATH and
 * can copy part of them into portlet preferences. The constructor either parses that community's
 * existing file or builds a root holding one empty child per key. After that, the detached root
 * m_xmlElement is the state that every getter and setter shares, and they touch only its direct
 * children, by the key names declared below. Changes stay in memory until store() writes the whole
 * root back to the file, and updatePortletPreferencesFromXml pushes current values to the
 * preferences.
 */
package com.sydalia.tpm.portal.shared;

import com.sydalia.portal.shared.Util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.ReadOnlyException;

import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class DataConfigurUtil {
	
	/**
	 * Resolved once when the class loads; if catalina.home is unset the string starts with "null",
	 * which is why the constructor checks the property again before using it.
	 */
	public final static String CONFIG_XML_PATH = getCatalinaHome() + "/dataConfigureXML/";
	private String m_communityId;
	private String m_filePath;
	/**
	 * Root element of the configuration, kept detached from any Document between calls; every
	 * getter and setter works on its direct children, and store() serializes it.
	 */
	private Element m_xmlElement;
	
	// Properties key name in the Xml
	private final static String ROOT = "ROOT";
	/**
	 * Each constant is both the child element name in the file and, for the keys copied by
	 * updatePortletPreferencesFromXml, the portlet preference name, so renaming one changes the
	 * file format and the preference key together.
	 */
	private final static String SLAQUERYRESPONSETIMEBREACH = "_QueryResponseTimeBreach";
	private final static String SLAQUERYRESPONSETIMENEARBREACH = "_QueryResponseTimeNearBreach";
	private final static String SLARUNTIMEFORPROCESSBREACH = "_runtimeProcessBreach";
	private final static String SLARUNTIMEFORPROCESSCHAINSBREACH = "_runtimeProcessChainBreach";
	private final static String SLARUNTIMEFORPROCESSCHAINSNEARBREACH = "_runtimeProcessChainNearBreach";
	private final static String SLARUNTIMEFORPROCESSNEARBREACH = "_runtimeProcessNearBreach";
	private final static String BISYSTEMNUMBER = "biSystemNumber";
	private final static String TERM = "termSource";
	private final static String TOPN = "maxRows";
	private final static String WSNAME = "_wsName";
	private final static String WSADDRESS = "_wsAddress";
	private final static String I3PORT = "i3Port";
	private final static String I3SERVER = "i3Server";
	private final static String I3USER = "i3User";
	private final static String I3PASSWORD = "i3Password";
	private final static String WSSAPBINAME = "_wsSapBiName";
	private final static String WSSAPBIADDRESS = "_wsSapBiAddress";
	private final static String ADAPTERPARAM = "adapterParam";
	private final static String BLNINTERNALSUBMIT = "blnInternalSubmit";
	private final static String DATASOURCE = "dataSource";
	private final static String BIDATASOURCE = "BiDataSource";
	private final static String TABLESORT = "tableSort";
	private final static String ENVIRONMENT = "Environment";
	private final static String ENVIRONMENTID = "EnvironmentId";
	private final static String APPTIER = "Apptier";
	private final static String APPTIERID = "apptierId";
	private final static String PROXYID = "proxyId";
	private final static String TECH = "tech";
	// ----------Storage costs----------
	private final static String EFDGBCOST = "efdGbCost";
	private final static String HDDGBCOST = "hddGbCost";
	private final static String SATAGBCOST = "sataGbCost";

	private final static String COSTCRITICALTHRESHOLD = "costCriticalThreshold";
	private final static String COSTWARNINGTHRESHOLD = "costWarningThreshold";
	private final static String COSTRECOMMENDATIONTHRESHOLD = "costRecommendationThreshold";

	private final static String GAINCRITICALTHRESHOLD = "gainCriticalThreshold";
	private final static String GAINWARNINGTHRESHOLD = "gainWarningThreshold";
	private final static String GAINRECOMMENDATIONTHRESHOLD = "gainRecommendationThreshold";

	private final static String CURRENCY = "currency";
	
    
    /**
     * Either loads the community's saved file or starts from an empty scheme; nothing is written
     * to disk until store() is called, so a new community has no file until then.
     */
    public DataConfigurUtil(String _communityId) throws PortletException {
    	
    	// Checked here rather than relying on CONFIG_XML_PATH, which would otherwise name a
    	// directory called "null".
    	if (getCatalinaHome() == null) {
    		throw new PortletException("System property 'CATALINA_HOME' was not set, could not create configuration file");
    	}
    	m_communityId = _communityId;
    	// For community id "10154" the file name is "10154DataConfigure.xml" inside the directory
    	// Util.getFilePath returns for CONFIG_XML_PATH; checkIfDataExists builds the same path, so
    	// the two must stay in step.
    	m_filePath = Util.getFilePath(CONFIG_XML_PATH) + m_communityId + "DataConfigure.xml";
        
    	//Check if the saved  data file already created
    	if(checkIfDataExists(m_communityId)){
    		SAXBuilder builder = new SAXBuilder();
    		// Do not resolve external entities
    		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		try
    	    {
    			//Load the doc from the saved xml file
    	        Document doc = builder.build(new File(m_filePath));
    	        // The root is detached after parsing because a JDOM element can belong to only one
    	        // parent, and store() wraps it in a new Document each time.
    	        m_xmlElement =  doc.getRootElement();
    	        //Remove rootElement from Document
    	        doc.detachRootElement();
    	    }catch (Exception e){
                   // Any parse or I/O failure, such as a malformed file, aborts construction as a
                   // PortletException carrying the original cause, so no half-loaded instance is
                   // returned.
                   e.printStackTrace();
                   throw new PortletException(e.getMessage(),e);
            }
    	}else{ // If not create a empty One
    		// Used when no file exists yet; the resulting root holds every key as an empty
    		// element.
    		this.createXMLScheme();	
    	}
    }
    
    private static String getCatalinaHome() {
        // Servlet container home directory from the JVM system property; null when the property is
        // not set.
        return System.getProperty("catalina.home");
    }

    /**
     * Adds one empty child per key under ROOT, in the order they appear in the saved file.
     * setDataFromXML only fills children that already exist, so a key missing here can never be
     * set or stored.
     */
    private void createXMLScheme() {
    	m_xmlElement = new Element(ROOT);
    	m_xmlElement.addContent(new Element(SLAQUERYRESPONSETIMEBREACH));
    	m_xmlElement.addContent(new Element(SLAQUERYRESPONSETIMENEARBREACH));
    	m_xmlElement.addContent(new Element(SLARUNTIMEFORPROCESSBREACH));
    	m_xmlElement.addContent(new Element(SLARUNTIMEFORPROCESSCHAINSBREACH));
    	m_xmlElement.addContent(new Element(SLARUNTIMEFORPROCESSCHAINSNEARBREACH));
    	m_xmlElement.addContent(new Element(SLARUNTIMEFORPROCESSNEARBREACH));
    	m_xmlElement.addContent(new Element(BISYSTEMNUMBER));
    	m_xmlElement.addContent(new Element(TERM));
    	m_xmlElement.addContent(new Element(TOPN));
    	m_xmlElement.addContent(new Element(WSNAME));
    	m_xmlElement.addContent(new Element(WSADDRESS));
    	m_xmlElement.addContent(new Element(I3PORT));
    	m_xmlElement.addContent(new Element(I3SERVER));
    	m_xmlElement.addContent(new Element(I3USER));
    	m_xmlElement.addContent(new Element(I3PASSWORD));
    	m_xmlElement.addContent(new Element(WSSAPBINAME));
    	m_xmlElement.addContent(new Element(WSSAPBIADDRESS));
    	m_xmlElement.addContent(new Element(ADAPTERPARAM));
    	m_xmlElement.addContent(new Element(BLNINTERNALSUBMIT));
    	m_xmlElement.addContent(new Element(DATASOURCE));
    	m_xmlElement.addContent(new Element(BIDATASOURCE));
    	m_xmlElement.addContent(new Element(TABLESORT));
    	m_xmlElement.addContent(new Element(ENVIRONMENT));
    	m_xmlElement.addContent(new Element(ENVIRONMENTID));    	
    	m_xmlElement.addContent(new Element(APPTIER));
    	m_xmlElement.addContent(new Element(APPTIERID));
    	m_xmlElement.addContent(new Element(PROXYID));
    	m_xmlElement.addContent(new Element(TECH));
    	//Storage costs
    	m_xmlElement.addContent(new Element(EFDGBCOST));
    	m_xmlElement.addContent(new Element(HDDGBCOST));
    	m_xmlElement.addContent(new Element(SATAGBCOST));
    	m_xmlElement.addContent(new Element(COSTCRITICALTHRESHOLD));
    	m_xmlElement.addContent(new Element(COSTWARNINGTHRESHOLD));
    	m_xmlElement.addContent(new Element(COSTRECOMMENDATIONTHRESHOLD));
    	m_xmlElement.addContent(new Element(GAINCRITICALTHRESHOLD));
    	m_xmlElement.addContent(new Element(GAINWARNINGTHRESHOLD));
    	m_xmlElement.addContent(new Element(GAINRECOMMENDATIONTHRESHOLD));
    	m_xmlElement.addContent(new Element(CURRENCY));
    }
   
    /*
     * Check if the data file already exist
     */
    public boolean checkIfDataExists(String portletGroupId)
    {
    	// Builds the path from the given id rather than m_communityId, so it can test any
    	// community's file; isFile() returns false both for a missing file and for a directory of
    	// that name.
    	String _filePath = Util.getFilePath(CONFIG_XML_PATH) + portletGroupId + "DataConfigure.xml";
        File f = new File(_filePath);
        if (f.isFile()) // TRUE, if this is a file
        {
            return true;
        } else
        { 
            return false;
        }
    }
    
    /*
     * Save data to Xml
     */
    public void store() throws PortletException {
        // Writes the whole in-memory root to m_filePath, replacing the previous file contents;
        // when m_xmlElement is null nothing is written and no error is raised.
        try
        {	
        	
        	if(m_xmlElement != null)
        	{
        		File dir = new File(CONFIG_XML_PATH);
        		if (!dir.exists())
        		{
        			// mkdir creates only the last directory of the path, so the parent of
        			// CONFIG_XML_PATH must already exist.
        			dir.mkdir();
        		}
        		File f = new File(m_filePath);
        		if (!f.exists()) // TRUE, if the file does not exist
        		{
        			f.delete();
        			f.createNewFile();
        		}
                // making new document out of the root element
                Document myDocument = new Document( this.m_xmlElement);
                // output the xml file to filePath
                XMLOutputter xmlOutput = new XMLOutputter();
                // FileWriter truncates the file on open; closing it in finally releases the handle
                // even when output fails midway.
                FileWriter fw = new FileWriter(m_filePath);
                try {
                    // After a successful output the root is detached again below, so the next
                    // store() can build a new Document around it.
                    xmlOutput.output(myDocument, fw);
                } finally {
                    fw.close();
                }
                
                // -- Clear Document --
                myDocument.detachRootElement();
        	}
                  
        }catch (IOException ex){
              // A failure while creating or writing the file reaches the caller as a
              // PortletException wrapping the IOException.
              System.out.println(ex.toString());
              throw new PortletException(ex.getMessage(), ex);
        }
    }
    
    /*
     * Get String value from Xml
     */
    private String getDataFromXML(String childContext) {
    	// Returns "" when no root is loaded; otherwise JDOM's getChildText gives the child's text,
    	// "" for an empty element and null when the child is absent, as in a loaded file that
    	// lacks the key.
    	String answer = "";
    	if (m_xmlElement != null)
    	{
    		answer = m_xmlElement.getChildText(childContext);
		}
		
		return answer;
	}
    
    /*
     * Set String value to Xml
     */
    private void setDataFromXML(String data, String name)
	{
		// Setting a key that has no child element, for example in a loaded file that lacks it,
		// does nothing and reports nothing; existing text is replaced, not appended.
		if ((m_xmlElement != null) && m_xmlElement.getChild(name) != null){
		      m_xmlElement.getChild(name).setText(data);
		}
	}
    
    /*
     * Set String value to Xml inside Cdata tag ( use it when the value's contain special signs -
     * &,< etc'
     */
    private void setCDATAFromXML(String data, String name)
	{
    	
		// Wraps the value in a CDATA section so characters like & and < are written literally
		// instead of as entity references; setContent replaces all existing content of the child,
		// and a missing child is ignored as in setDataFromXML.
		CDATA cdata = new CDATA(data);
		if ((m_xmlElement != null) && m_xmlElement.getChild(name) != null){
		      m_xmlElement.getChild(name).setContent(cdata);
		}
	}
   
    /*
     * Get/Set data
     */
    
    public String getEnvironmentId(){	return getDataFromXML(ENVIRONMENTID);	}
    /**
     * Each getter returns the raw text of its element: "" for a key created by createXMLScheme but
     * never set, null for a key absent from a loaded file; callers that need numbers must parse
     * the text and handle both cases.
     */
    public String getTech(){	return getDataFromXML(TECH);	}
    public String getSlaQueryResponseTimeBreach(){	return getDataFromXML(SLAQUERYRESPONSETIMEBREACH);	}
    public String getSlaRuntimeForProcessBreach(){	return getDataFromXML(SLARUNTIMEFORPROCESSBREACH);	}
    public String getSlaRuntimeForProcessChainsBreach(){ return getDataFromXML(SLARUNTIMEFORPROCESSCHAINSBREACH);	}
    public String getSlaQueryResponseTimeNearBreach(){	return getDataFromXML(SLAQUERYRESPONSETIMENEARBREACH);	}
	public String getSlaRuntimeForProcessChainsNearBreach(){	return getDataFromXML(SLARUNTIMEFORPROCESSCHAINSNEARBREACH);	}
	public String getSlaRuntimeForProcessNearBreach(){ return getDataFromXML(SLARUNTIMEFORPROCESSNEARBREACH);	}
	public String getSystemNumber(){ 	return getDataFromXML(BISYSTEMNUMBER);	}
	public String getTerm(){ return getDataFromXML(TERM);	}
	public String getTopN(){ return getDataFromXML(TOPN);	}
	public String getWsName(){ 	return getDataFromXML(WSNAME);	}
	public String getWsAddress(){ 	return getDataFromXML(WSADDRESS);	}
	public String geti3Port(){ 	return getDataFromXML(I3PORT);	}
	public String geti3Server(){ 	return getDataFromXML(I3SERVER);	}
	public String geti3User(){ 	return getDataFromXML(I3USER);	}
	public String geti3Password(){ 	return getDataFromXML(I3PASSWORD);	}
	public String getWsSapBiName(){ 	return getDataFromXML(WSSAPBINAME);	}
	public String getWsSapBiAddress(){ 	return getDataFromXML(WSSAPBIADDRESS);	}
	public String getAdapterParam(){ 	return getDataFromXML(ADAPTERPARAM);	}
	public String getBlnInternalSubmit(){ 	return getDataFromXML(BLNINTERNALSUBMIT);	}
	public String getDataSource(){	return getDataFromXML(DATASOURCE);	}
	public String getTableSort(){	return getDataFromXML(TABLESORT);	}
	public String getEnvironment(){	return getDataFromXML(ENVIRONMENT);	}
	public String getApptier(){	return getDataFromXML(APPTIER);	}
	public String getApptierID(){	return getDataFromXML(APPTIERID);	}
	public String getProxyID(){  return getDataFromXML(PROXYID);}
	
	// Storage costs
	public String getEfdGbCost() { return getDataFromXML(EFDGBCOST); }
	public String getHddGbCost() { return getDataFromXML(HDDGBCOST); }
	public String getSataGbCost() { return getDataFromXML(SATAGBCOST); }
	
	public String getCostCriticalThreshold() { return getDataFromXML(COSTCRITICALTHRESHOLD); }
	public String getCostWarningThreshold() { return getDataFromXML(COSTWARNINGTHRESHOLD); }
	public String getCostRecommendationThreshold() { return getDataFromXML(COSTRECOMMENDATIONTHRESHOLD); }
	
	public String getGainCriticalThreshold() { return getDataFromXML(GAINCRITICALTHRESHOLD); }
	public String getGainWarningThreshold() { return getDataFromXML(GAINWARNINGTHRESHOLD); }
	public String getGainRecommendationThreshold() { return getDataFromXML(GAINRECOMMENDATIONTHRESHOLD); }
	
	public String getCurrency() { return getDataFromXML(CURRENCY); }

		
	/**
	 * Setters change only the in-memory root; the new value reaches disk on the next store() and
	 * reaches portlet preferences only through updatePortletPreferencesFromXml.
	 */
	public void setSlaQueryResponseTimeBreach(String slaQueryResponseTimeBreach)
		{	setDataFromXML(slaQueryResponseTimeBreach, SLAQUERYRESPONSETIMEBREACH); }
		
	public void setSlaQueryResponseTimeNearBreach(String slaQueryResponseTimeNearBreach)
		{  setDataFromXML(slaQueryResponseTimeNearBreach, SLAQUERYRESPONSETIMENEARBREACH); }
		
	public void setSlaRuntimeForProcessBreach(String slaRuntimeForProcessBreach)
		{	setDataFromXML(slaRuntimeForProcessBreach, SLARUNTIMEFORPROCESSBREACH); }
		
	public void setSlaRuntimeForProcessChainsBreach(String slaRuntimeForProcessChainsBreach)
		{	setDataFromXML(slaRuntimeForProcessChainsBreach, SLARUNTIMEFORPROCESSCHAINSBREACH); }
		
	public void setSlaRuntimeForProcessChainsNearBreach(String slaRuntimeForProcessChainsNearBreach)
		{  setDataFromXML(slaRuntimeForProcessChainsNearBreach, SLARUNTIMEFORPROCESSCHAINSNEARBREACH); }
		
	public void setSlaRuntimeForProcessNearBreach(String slaRuntimeForProcessNearBreach)
		{	setDataFromXML(slaRuntimeForProcessNearBreach, SLARUNTIMEFORPROCESSNEARBREACH); }
		
	public void setSystemNumber(String systemNumber)
		{	setDataFromXML(systemNumber, BISYSTEMNUMBER); }
		
	public void setTerm(String term)
		{ 	setDataFromXML(term, TERM); }
		
	public void setTopN(String topN)
		{  setDataFromXML(topN, TOPN);	}
		
	public void setWsName(String WsName)
		{  setDataFromXML(WsName, WSNAME); }
		
	public void setWsAddress(String WsAddress)
		{ setDataFromXML(WsAddress, WSADDRESS );}
		
	public void seti3Port(String i3Port)
		{ setDataFromXML(i3Port, I3PORT);	}

	public void seti3Server(String i3Server)
		{	setDataFromXML(i3Server, I3SERVER); }
	
	public void seti3User(String i3User)
		{	setDataFromXML(i3User, I3USER); }
	
	public void seti3Password(String i3Password)
		{ setDataFromXML(i3Password, I3PASSWORD); }
	
	public void setWsSapBiName(String WsSapBiName)
		{ setDataFromXML(WsSapBiName, WSSAPBINAME);	}
	
	public void setWsSapBiAddress(String WsSapBiAddress)
		{ setDataFromXML(WsSapBiAddress, WSSAPBIADDRESS); }

	/**
	 * The only setter using CDATA, so adapter parameters may contain XML special characters
	 * without escaping.
	 */
	public void setAdapterParam(String AdapterParam)
			{ setCDATAFromXML(AdapterParam, ADAPTERPARAM); }

	public void setBlnInternalSubmit(String BlnInternalSubmit)
		{ setDataFromXML(BlnInternalSubmit, BLNINTERNALSUBMIT); }

	public void setDataSource(String dataSource)
		{ setDataFromXML(dataSource, DATASOURCE); }

	/**
	 * Kept in the file only: no getter reads it here and it is not copied to preferences.
	 */
	public void setBiDataSource(String BiDataSource)
		{ setDataFromXML(BiDataSource, BIDATASOURCE); }
	
	public void setTableSort(String tableSort)
		{ setDataFromXML(tableSort, TABLESORT); }

    public void setEnvironment(String Environment)
		{setDataFromXML(Environment, ENVIRONMENT);}

	public void setApptier(String Apptier)
	{setDataFromXML(Apptier, APPTIER);}

	public void setApptierID(String ApptierID)
		{setDataFromXML(ApptierID, APPTIERID);}
    
    public void setProxyID(String ProxyID)
		{setDataFromXML(ProxyID, PROXYID);}
    
	public void setTech(String tech)
		{setDataFromXML(tech, TECH);}
	
    public void setEnvironmentId(String environmentId)
		{setDataFromXML(environmentId, ENVIRONMENTID);}
	
    //Storage costs
    public void setEfdGbCost(String efdGbCost) {
		setDataFromXML(efdGbCost, EFDGBCOST);
	}

	public void setHddGbCost(String hddGbCost) {
		setDataFromXML(hddGbCost, HDDGBCOST);
	}

	public void setSataGbCost(String sataGbCost) {
		setDataFromXML(sataGbCost, SATAGBCOST);
	}

	public void setCostCriticalThreshold(String costCriticalThreshold) {
		setDataFromXML(costCriticalThreshold, COSTCRITICALTHRESHOLD);
	}

	public void setCostWarningThreshold(String costWarningThreshold) {
		setDataFromXML(costWarningThreshold, COSTWARNINGTHRESHOLD);
	}

	public void setCostRecommendationThreshold(String costRecommendationThreshold) {
		setDataFromXML(costRecommendationThreshold, COSTRECOMMENDATIONTHRESHOLD);
	}

	public void setGainCriticalThreshold(String gainCriticalThreshold) {
		setDataFromXML(gainCriticalThreshold, GAINCRITICALTHRESHOLD);
	}

	public void setGainWarningThreshold(String gainWarningThreshold) {
		setDataFromXML(gainWarningThreshold, GAINWARNINGTHRESHOLD);
	}

	public void setGainRecommendationThreshold(String gainRecommendationThreshold) {
		setDataFromXML(gainRecommendationThreshold, GAINRECOMMENDATIONTHRESHOLD);
	}

	public void setCurrency(String currency) {
		setDataFromXML(currency, CURRENCY);
	}

	
	/*
	 * Update the portlet preferences from our XML
	 */
	public void updatePortletPreferencesFromXml(PortletPreferences pf) throws ReadOnlyException {
	
		// Copies a subset of keys into the preferences under the same names as the XML elements;
		// the SLA, biSystemNumber, termSource, EnvironmentId, BiDataSource and _wsSapBi entries
		// are not copied. The values are only staged: under the Portlet API they persist when the
		// caller calls pf.store(), and a ReadOnlyException on one key leaves the earlier keys
		// already set.
		pf.setValue(TOPN, getTopN());
		pf.setValue(WSNAME, getWsName());
		pf.setValue(WSADDRESS, getWsAddress());
		pf.setValue(I3PORT, geti3Port());
		pf.setValue(I3SERVER, geti3Server());
		pf.setValue(I3USER, geti3User());
		pf.setValue(I3PASSWORD, geti3Password());
		pf.setValue(ADAPTERPARAM, getAdapterParam());
		pf.setValue(BLNINTERNALSUBMIT, getBlnInternalSubmit());
		pf.setValue(DATASOURCE, getDataSource());
		pf.setValue(TABLESORT, getTableSort());
		pf.setValue(ENVIRONMENT, getEnvironment());
		pf.setValue(APPTIER, getApptier());
		pf.setValue(APPTIERID, getApptierID());
		pf.setValue(PROXYID, getProxyID());
		pf.setValue(TECH, getTech());
		//Storage costs
		pf.setValue(EFDGBCOST, getEfdGbCost());
		pf.setValue(HDDGBCOST, getHddGbCost());
		pf.setValue(SATAGBCOST, getSataGbCost());
		pf.setValue(COSTCRITICALTHRESHOLD, getCostCriticalThreshold());
		pf.setValue(COSTWARNINGTHRESHOLD, getCostWarningThreshold());
		pf.setValue(COSTRECOMMENDATIONTHRESHOLD, getCostRecommendationThreshold());
		pf.setValue(GAINCRITICALTHRESHOLD, getGainCriticalThreshold());
		pf.setValue(GAINWARNINGTHRESHOLD, getGainWarningThreshold());
		pf.setValue(GAINRECOMMENDATIONTHRESHOLD, getGainRecommendationThreshold());
		pf.setValue(CURRENCY, getCurrency());
		
	}

}
