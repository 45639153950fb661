/*
 * Describes one terminal device by its address, short name, full name (kept in the inherited
 * m_Name), terminal type and software version, all stored as attributes of a Dev element. Its
 * element is created inside the owning table's element. The table element is added first when the
 * table map is empty, and it is removed when the map is empty after a device element is taken out.
 * When loading, any number that fails to parse is set to 0.
 */
package lkds.alib;

import org.w3c.dom.Element;

public class CTermDevB extends CNodeTreeB {
	static final String s_TermDev="Dev";
	static final String s_Address="Address";
	static final String s_ShortName="Short";
	static final String s_FullName="Full";
	static final String s_TypTerm="Typ";
	static final String s_VersSoft="Vers";
		
	public String m_ShortName=""; 
    public int m_Address=0;        
    public int m_TypTerm=-1; //1 - без обнаружения; 2 - обнаружен клавишный; 3 - обнаружен сенсорный;
    public int m_VersSoft=0;

	CTermDevB(CTabTermDevB pOwner) {
		super(pOwner);		
	}
	
	/**
	 * Copies every field including the database ident, but the owner comes from the argument
	 * rather than from the source.
	 */
	CTermDevB(CTabTermDevB pOwner, CTermDevB pEdit) {
		super(pOwner);
		m_ShortName = pEdit.m_ShortName;
	    m_Address=pEdit.m_Address;        
	    m_TypTerm=pEdit.m_TypTerm; 
	    m_VersSoft=pEdit.m_VersSoft;
	    m_Name = pEdit.m_Name;

		m_IdentDB = pEdit.m_IdentDB;		
	}

	
	/**
	 * Unlike the constructor, this also takes over the source's owner, and it returns this so
	 * calls can be chained.
	 */
	CTermDevB Copy(CTermDevB pEdit) 
	{
		m_pOwner=pEdit.m_pOwner;
		m_ShortName = pEdit.m_ShortName;
	    m_Address=pEdit.m_Address;        
	    m_TypTerm=pEdit.m_TypTerm; 
	    m_VersSoft=pEdit.m_VersSoft;
	    m_Name = pEdit.m_Name;

	    m_IdentDB = pEdit.m_IdentDB;
	    	    
		return this;
	}
	
	
    @Override
    void XMLUpdateG()
    {
    	// The base update runs first, then these attributes are written; m_XMLNodeG must already
    	// be set by XMLAddG or XMLLoadG.
    	super.XMLUpdateG();
		m_XMLNodeG.setAttribute(s_Address, String.valueOf(m_Address));
		m_XMLNodeG.setAttribute(s_ShortName, m_ShortName);
		m_XMLNodeG.setAttribute(s_FullName, m_Name);
		m_XMLNodeG.setAttribute(s_TypTerm, String.valueOf(m_TypTerm));
		m_XMLNodeG.setAttribute(s_VersSoft, String.valueOf(m_VersSoft));
    };
    
    @Override
	void XMLRemoveG() 
	{
      CTabTermDevB pOwner; 
 	  pOwner = (CTabTermDevB)m_pOwner;
      if (pOwner!=null) 
      {    	 
    	 pOwner.m_XMLNodeG.removeChild(m_XMLNodeG);
         m_XMLNodeG = null;
         // This method does not take the device out of the map, so the table element is removed
         // only when the map is already empty at this point.
         if(pOwner.m_TabTermDev.size()==0) pOwner.XMLRemoveG();
    }};
    
    void XMLAddG()
    {
        CTabTermDevB pOwner;
    	pOwner = (CTabTermDevB)m_pOwner;
        if (pOwner!=null) {
         // When the map is empty the table element is created first, so the append below has a
         // parent.
         if(pOwner.m_TabTermDev.size()==0) pOwner.XMLAddG();	

         m_XMLNodeG = pOwner.Root().m_XMLDOMG.createElement(s_TermDev);

         pOwner.m_XMLNodeG.appendChild(m_XMLNodeG);
         XMLUpdateG();   
        }
    };
    
	void XMLLoadG(Element pXML) throws ErrorXML
	{
      // Set before super.XMLLoadG(), which receives no element of its own.
      m_XMLNodeG=pXML;
      super.XMLLoadG();
      try {
		 try {m_Address=Integer.parseInt(m_XMLNodeG.getAttribute(s_Address));} catch (Exception e) {m_Address = 0;}
		 m_ShortName=m_XMLNodeG.getAttribute(s_ShortName);
		 m_Name=m_XMLNodeG.getAttribute(s_FullName);
		 // A missing or bad type becomes 0, not the field default of -1.
		 try {m_TypTerm = Integer.parseInt(m_XMLNodeG.getAttribute(s_TypTerm));} catch (Exception e) {m_TypTerm = 0;}
		 try {m_VersSoft = Integer.parseInt(m_XMLNodeG.getAttribute(s_VersSoft));} catch (Exception e) {m_VersSoft = 0;}
      }
      catch (NumberFormatException e) {throw new ErrorXML(e.getMessage(),0);}		
	};

	@Override
	public int TypNode() {return tnTermDev;};

}
