/*
 * Builds the chart XML for the application overview and stores it in the portlet session.
 * saveServletResourceResponseThreadExecute queries the transaction breakdown rowset. When the
 * expandRenderer preference enables events, it also queries the events rowset. It passes the
 * breakdown rows and the legend-filtered fields through the renderer factory to get chart XML.
 * mergeCharts then folds the rendered line chart, and the plot chart if there is one, into the
 * last (main) chart, which gets the I3 link, caption, title and legend before validation.
 */
package com.sydalia.tpm.portal.portlets;

import com.sydalia.portal.exceptions.DataSourceNotFoundException;
import com.sydalia.portal.exceptions.I3ServerResponseException;
import com.sydalia.portal.fieldsProcessors.FieldsProcessor;
import com.sydalia.portal.fieldsProcessors.FieldsProcessorFactory;
import com.sydalia.portal.portlets.SaveServletResourceResponseThreadAbs;
import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.Validation;
import com.sydalia.portal.shared.format.Formatter;
import com.sydalia.portal.shared.general.User;
import com.sydalia.portal.uiObjects.legend.LegendRenderer;
import com.sydalia.renderer.flash.DataObjects.DataFieldsColumnsRows;
import com.sydalia.renderer.flash.RendererFactoryActivator;
import com.sydalia.renderer.flash.RendererUserAPI;
import com.sydalia.renderer.flash.VisualDataObjects.VisualAttributesElement;
import com.sydalia.renderer.flash.VisualDataObjects.VisualAttributesFactory;
import com.sydalia.tpm.engine.PortletErrorException;
import com.sydalia.tpm.engine.solutions.EngineManagerAPI;
import com.sydalia.tpm.portal.managers.I3RetrieverManager;
import com.sydalia.tpm.portal.shared.I3ServerPortUtil;
import com.sydalia.tpm.portal.shared.I3VersionCheckUtil;
import com.sydalia.tpm.portal.table.SMTTable;
import com.sydalia.tpm.portal.utils.RowSetUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletSession;
import javax.portlet.ReadOnlyException;
import javax.portlet.RenderRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class SmartLinkPortletSaveServletResourceResponseThread extends
	SaveServletResourceResponseThreadAbs {
    
    /**
     * Child element holding each event row's time; formatEventsTimeZone rewrites its text and
     * mergeCharts indexes the event rows by it, so both depend on this one name.
     */
    private static final String VMEV_TIMESTAMP = "VMEV_TIMESTAMP";
    /**
     * The same renderer class name goes to the fields processor, the visual attributes factory,
     * the renderer data and the validator, so all of them work on one chart type.
     */
    protected String strRendererClass;
    protected GenericPortlet genericPortlet;
    /**
     * Gives the time zone used both for the renderer data and for shifting event timestamps out of
     * GMT.
     */
    protected User _user;
    
    @SuppressWarnings("PMD.ExcessiveParameterList")
    public SmartLinkPortletSaveServletResourceResponseThread(PortletPreferences pf,
	    String strRendererClass, RenderRequest req, String resourceId, Resource _res,
	    Resource _resWebApp, Formatter _formatter, GenericPortlet genericPortlet,
	    User _user, PortletSession pSession, String schemeServerPort, String contextPath,
	    ClassLoader classLoader) {
	
	// Most of these assignments fill fields inherited from SaveServletResourceResponseThreadAbs;
	// the execute method reads pf, req, _res, _resWebApp, _formatter and pSession directly.
	this.pf = pf;
	this.strRendererClass = strRendererClass;
	this.resourceId = resourceId;
	this.req = req;
	this._res = _res;
	this._resWebApp = _resWebApp;
	this._formatter = _formatter;
	this.genericPortlet = genericPortlet;
	this._user = _user;
	this.pSession = pSession;
	this.schemeServerPort = schemeServerPort;
	this.contextPath = contextPath;
	this.classLoader = classLoader;
	
    }
    
    /**
     * Throws before the session write if the breakdown rowset is empty, so a failed run stores
     * nothing under resourceId.
     */
    public void saveServletResourceResponseThreadExecute() throws ReadOnlyException,
	    I3ServerResponseException, DataSourceNotFoundException, Exception, IOException {
	/*
	 * The charts are: TransactionBreakdownChart (multi series stackbar),
	 * transactionEvents (plot series) and line chart; they are merged
	 * into a single chart below.
	 */
	String titleResource = "web.transaction.app-overview.title";
	List<Element> transactionChartRows = new ArrayList<Element>();
	EngineManagerAPI engineManager = InitManager(req);
	
	// The value from getI3Version is passed on as the sub-technology count, both to the breakdown
	// request and to the field builder.
	String numOfSubTechs = I3VersionCheckUtil.getI3Version(req.getPreferences());
	// prepare the Xml of the source and get the source elements
	List<Element> apptiers = SMTUtil.getApptierOrder(engineManager);
	Element source = SMTUtil.getSourceElements(apptiers);
	
	// Writes the apptier source XML into the source preference before the breakdown request is
	// built from the same apptier list.
	pf.setValue("source", Util.getStringFromElement(source));
	
	// I3 request for Transactions Breakdown Chart
	transactionChartRows = BasicTpmPortlet
		.extractRows(engineManager.getRowsetByRequest(SMTUtil
			.getSmtRequest(engineManager, "TransactionBreakdownChart",
				numOfSubTechs, apptiers)));
	
	// An empty breakdown rowset aborts the whole chart with the i3.error.110 message.
	if (transactionChartRows.size() == 0) {
	    throw new I3ServerResponseException(_res.get("i3.error.110"));
	}
	
	I3ServerPortUtil serverPortUtil = new I3ServerPortUtil(req.getPreferences());
	SMTTable smtUrlBuilder = new SMTTable("", serverPortUtil.getI3GuiPort(), serverPortUtil
		.getI3GuiServer(), serverPortUtil.getI3GuiProtocol());
	// This ApplicationOverview link to the I3 UI ends up in the chart's comment attribute.
	String url = smtUrlBuilder.createURLToI3(null, req, "ApplicationOverview");
	List<Element> fieldsList = buildTransactionBreakDownFields(engineManager, genericPortlet, req, apptiers,
		numOfSubTechs);
	String tableRender = pf.getValue("expandRenderer", null);
	List<Element> transactionEventsRows = new ArrayList<Element>();
	// Only the exact value i3.edit.display.vm-on turns events on. Null or any other value removes
	// the plot field, leaves transactionEventsRows empty and keeps the title without events.
	if ("i3.edit.display.vm-on".equals(tableRender)) {
	    // I3 request for Transactions Events Chart
	    transactionEventsRows = BasicTpmPortlet.extractRows(engineManager
		    .getRowsetByName("getEvents"));
	    addEventsFiller(transactionChartRows);
	    titleResource = "web.transaction.app-overview.title-w-events";
	} else { // transaction events are off
	    removePlotField(fieldsList);
	}
	Element root = new Element("root");
	Element rowset = new Element("rowset");
	root.addContent(rowset);
	// Only the breakdown rows go to the renderer; mergeCharts adds the event rows to the rendered
	// XML afterwards.
	rowset.addContent(transactionChartRows);
	
	// XML String of the data
	String response = Util.getStringFromElement(root);
	
	Document fields = null;
	// add legend
	LegendRenderer legendRenderer = new LegendRenderer(transactionChartRows, fieldsList);
	// juise the data in order to apply the renderer
	Element fieldsElement = new Element("fields");
	// The first field is always added, whether or not the legend lists it. Each legend field then
	// follows in fieldsList order.
	fieldsElement.addContent(fieldsList.get(0));
	for (Element field : fieldsList) {
	    if (legendRenderer.getLegendFields().contains(field)) {
		fieldsElement.addContent(field);
	    }
	}
	fields = new Document(fieldsElement);
	
	FieldsProcessor fieldsProcessor = FieldsProcessorFactory.getFieldsProcessor(strRendererClass,
		fields, new Document(root), pf);
	
	DataFieldsColumnsRows data = new DataFieldsColumnsRows(_res, _resWebApp, req
		.getContextPath(), fieldsProcessor.getProcessedFields(), response,
		strRendererClass, _formatter, _user.getTimeZone(), null);
	
	VisualAttributesElement visualAttributes = VisualAttributesFactory
		.createVisualAttributesElement(strRendererClass, pf, fieldsProcessor,
			_resWebApp);
	
	RendererUserAPI renderer = RendererFactoryActivator.activate(data, visualAttributes,
		schemeServerPort + contextPath, _formatter);
	
	// The renderer output is parsed back into JDOM so its charts can be edited in place.
	String XMLResponse = renderer.toStringResultXML();
	
	Element responseElement = Util.getElementFromString(XMLResponse);
	
	// Must run before mergeCharts, which looks up event rows by the reformatted timestamp text.
	formatEventsTimeZone(transactionEventsRows);
	// build xml for the renderer
	mergeCharts(responseElement, transactionEventsRows);
	// When the renderer produced two or three charts, mergeCharts has detached all but the main
	// one, so this getChild reaches it.
	Element chart = responseElement.getChild("charts").getChild("chart");
	// add the link to the i3 ui in the comment field
	chart.getChild("visualAttributes").setAttribute("comment", url);
	chart.getChild("visualAttributes").setAttribute("caption", pf.getValue("env", ""));
	chart.getChild("visualAttributes").setAttribute("title",
		_resWebApp.get(titleResource));
	// add the legend
	chart.getChild("legend").setContent(legendRenderer.toXml(req));
	XMLResponse = Util.getStringFromElement(responseElement);
	
	Validation.validateByType(strRendererClass, XMLResponse);
	// Stored with application scope under resourceId, the key the XML is later read back by.
	pSession.setAttribute(resourceId, XMLResponse, PortletSession.APPLICATION_SCOPE);
	
    }
    
    /**
     * Rewrites each event row's VMEV_TIMESTAMP text in place, converting it from GMT to the user's
     * time zone.
     */
    private void formatEventsTimeZone(List<Element> transactionEventsRows) {
	for (Element row : transactionEventsRows) {
	    Element column = row.getChild(VMEV_TIMESTAMP);
	    column.setText(stringWithTS(column.getText()));
	}
	
    }
    
    /**
     * Parses str as GMT with the pattern yyyy-MM-dd HH:mm:ss and formats it in the user's zone
     * with a milliseconds field. For a user at GMT+2, 12:00:00 becomes 14:00:00.0.
     */
    private String stringWithTS(String str) {
	
	String strPattern = "yyyy-MM-dd HH:mm:ss.S";
	SimpleDateFormat sdfTarget = new SimpleDateFormat(strPattern, Locale.ENGLISH);
	sdfTarget.applyPattern(strPattern);
	SimpleDateFormat sdfAscii = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	sdfAscii.setTimeZone(TimeZone.getTimeZone("GMT"));
	sdfTarget.setTimeZone(_user.getTimeZone());
	Date date = null;
	try {
	    date = sdfAscii.parse(str);
	} catch (ParseException ex) {
	    // Text that cannot be parsed falls back to the current time instead of failing the chart.
	    date = new Date();
	}
	return sdfTarget.format(date);
    }
    
    /**
     * Expects the rendered charts as [plot, line, main] or [line, main]. charts is a live list, so
     * detaching the line chart shrinks it. With three charts, main is index 2 and line is index 1;
     * detaching line leaves [plot, main], so plot is index 0. With two charts only [main] remains
     * and plotChart stays null.
     */
    private void mergeCharts(Element responseElement, List<Element> transactionEventsRows) {
	List<Element> charts = responseElement.getChild("charts").getChildren("chart");
	Element mainChart, lineChart, plotChart = null;
	mainChart = charts.get(charts.size() - 1);
	lineChart = (Element) charts.get(charts.size() - 2).detach();
	if (charts.size() > 1) {
	    plotChart = (Element) charts.get(0).detach();
	}
	Element mainDataset = mainChart.getChild("dataset");
	List<Element> mainDatasetItems = mainDataset.getChildren();
	List<Element> lineSeries = lineChart.getChildren("series");
	for (Element series : lineSeries) {
	    series.setAttribute("yField", "Line" + series.getAttributeValue("yField"));
	    // Each line series gets a Line prefix on its yField and is inserted at content index 5 of
	    // the main chart, so each lands ahead of the ones inserted before it.
	    mainChart.addContent(5, ((Element) series.clone()).detach());
	}
	// maxVolume starts at 1 and rises to the largest Series0 value in the line dataset.
	// Integer.valueOf needs each of these values to be an integer string.
	Integer maxVolume = Integer.valueOf(1);
	Element lineDataset = lineChart.getChild("dataset");
	List<Element> items = lineDataset.getChildren();
	// Items are paired by index, so the line dataset needs at least as many items as the main
	// dataset. Each main item gets the line value as LineSeries0, plus its display text.
	for (int i = 0; i < mainDatasetItems.size(); i++) {
	    Element item = items.get(i);
	    Element mainDatasetItem = mainDatasetItems.get(i);
	    String value = item.getAttributeValue("Series0");
	    Integer numericValue = Integer.valueOf(value);
	    if (numericValue.compareTo(maxVolume) > 0) {
		maxVolume = numericValue;
	    }
	    mainDatasetItem.setAttribute("LineSeries0", value);
	    mainDatasetItem.setAttribute("LineSeries0DisplayValue", item
		    .getAttributeValue("Series0DisplayValue"));
	}
	if (plotChart != null) { // plot events are on
	    List<Element> plotSeries = plotChart.getChildren("series");
	    
	    for (Element series : plotSeries) {
		series.setAttribute("yField", "Plot" + series.getAttributeValue("yField"));
		mainChart.addContent(5, ((Element) series.clone()).detach());
	    }
	    Map<String, Element> secondRowSetMap = RowSetUtil.indexByKey(transactionEventsRows,
		    VMEV_TIMESTAMP);
	    Element plotDataset = plotChart.getChild("dataset");
	    items = plotDataset.getChildren();
	    for (int i = 0; i < mainDatasetItems.size(); i++) {
		Element item = items.get(i);
		Element mainDatasetItem = mainDatasetItems.get(i);
		// The item's axis timestamp is the lookup key into the event rows indexed by
		// VMEV_TIMESTAMP.
		String timestamp = item.getAttributeValue("x_y_AxisElement");
		Element row = secondRowSetMap.get(timestamp);
		if (row != null) {
		    // An event marker sits at a quarter of the peak volume, using integer division: a peak
		    // of 250 puts it at 62, a peak of 3 at 0. Items with no event at their timestamp get
		    // no PlotSeries0.
		    mainDatasetItem.setAttribute("PlotSeries0", String.valueOf(maxVolume
			    .intValue() / 4));
		    mainDatasetItem.setAttribute("PlotSeries0DisplayValue", row
			    .getChildText("ALL_EVENTS"));
		}
	    }
	}
    }
    
    /**
     * Removes only the first field whose type is plot; returning right after the remove stops the
     * loop from stepping on the changed list.
     */
    private void removePlotField(List<Element> fieldsList) {
	for (Element field : fieldsList) {
	    if ("plot".equals(field.getAttributeValue("type"))) {
		fieldsList.remove(field);
		return;
	    }
	}
	
    }
    
    /**
     * Builds a filler row whose ALL_EVENTS text is 99. It hands that row and an empty second
     * rowset to RowSetUtil.mergeRowSets, which matches TIME_STAMP against VMEV_TIMESTAMP.
     */
    private void addEventsFiller(List<Element> transactionChartRows) {
	Element fillerRow = new Element("filler");
	Element events = new Element("ALL_EVENTS");
	fillerRow.addContent(events);
	events.setText("99");
	transactionChartRows = RowSetUtil.mergeRowSets(transactionChartRows,
		new ArrayList<Element>(), "TIME_STAMP", VMEV_TIMESTAMP, fillerRow);
	
    }
    
    // init the engine manager
    protected EngineManagerAPI InitManager(RenderRequest renderRequest) throws PortletErrorException {
	PortletPreferences pf = renderRequest.getPreferences();
	// Builds a new I3RetrieverManager from the given request's preferences on each call.
	return new I3RetrieverManager(pf);
    }
    
    // build fields for the transactions breakdown chart
    private List<Element> buildTransactionBreakDownFields(EngineManagerAPI engineManager, GenericPortlet portlet,
	    RenderRequest renderRequest, List<Element> apptiers, String numOfSubTechs) throws Exception {
	// extract the static fields
	List<Element> fields = BasicTpmPortlet.extractFields(
		"TransactionBreakdownChartFields", portlet);
	// The static TransactionBreakdownChartFields come first. The dynamic AVG_RES_TIME_ fields are
	// then appended in the reverse of the order SMTUtil returns them, each logged as XML at debug
	// level.
	List<Element> fieldsReversed = SMTUtil.getTransactionBreakDownFields(engineManager,
		portlet, "AVG_RES_TIME_", renderRequest, apptiers, numOfSubTechs);
	// add the dynamic fields
	for (int i = fieldsReversed.size() - 1; i >= 0; i--) {
	    fields.add(fieldsReversed.get(i));
	    m_loggerSaveServletResourceResponseThreadAbs.debug(new XMLOutputter()
		    .outputString(fieldsReversed.get(i)));
	}
	return fields;
    }
    
}
