package com.sydalia.tpm.engine.solutions;

import com.sydalia.portal.exceptions.AdapterNotFoundException;
import com.sydalia.portal.exceptions.DataSourceNotFoundException;
import com.sydalia.tpm.engine.PortletErrorException;

import org.jdom.Element;

/**
 * The interface used by the SMT user interface to retrieve data from the engine.
 */
public interface EngineManagerAPI {

    public Element getRowsetByName(String rowsetName)
            throws PortletErrorException, DataSourceNotFoundException, AdapterNotFoundException;

    public Element getRowsetByRequest(String request)
            throws PortletErrorException, DataSourceNotFoundException, AdapterNotFoundException;

}
