/*
 * Reads and writes a HOME XML element whose children are LIFT elements, loaded as CLiftB nodes.
 * Each loaded lift is registered by m_IdentDB in the m_SortID of both its Punct() and Root().
 */
package lkds.alib;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CHomeB extends CNodeTreeB {
	static final String s_Home = "HOME";
	static final String s_Name = "Name";

	public CHomeB(CStreetB Owner) {super(Owner);}

	@Override void XMLUpdateG(){
		m_XMLNodeG.setAttribute(s_Name, m_Name);
		super.XMLUpdateG();
	}

	/** Создать лифт */
	public CLiftB CreateLift() {return new CLiftB(this);}

	/** Добавить дом */
	void XMLAddG(){
		// The owner's element must already exist, so the owner has to be created first.
		m_XMLNodeG = Root().m_XMLDOMG.createElement(s_Home);
		m_pOwner.m_XMLNodeG.appendChild(m_XMLNodeG);
		XMLUpdateG();
	}

	void XMLCreate(){
		XMLAddG();
		for(Object Child : m_Child){
			CLiftB Lift = (CLiftB)Child;
			Lift.XMLCreate();
	}}

	void XMLLoadG(Element Node) throws ErrorXML{
		m_XMLNodeG = Node;
		m_Name = m_XMLNodeG.getAttribute(s_Name);
		m_Name = m_Name.trim();
		for(Node x=m_XMLNodeG.getFirstChild();x!=null;x=x.getNextSibling())
		if (x.getNodeType() == Node.ELEMENT_NODE){
			if (x.getNodeName().equals(CLiftB.s_Lift)){
				CLiftB Lift = CreateLift();
				Lift.XMLLoadG((Element)x);
				// A repeated lift name is only logged; the lift is still added and registered.
				if (m_Child.Find(Lift.m_Name) != null) {
					String s = Lift.AdrNoID() + " - Repeated definition of lifts";
					Root().PutLog(s);
				}
				m_Child.add(Lift);
				Lift.Punct().m_SortID.put(Lift.m_IdentDB, Lift);
				Lift.Root().m_SortID.put(Lift.m_IdentDB, Lift);
		}}
		super.XMLLoadG();
	}
	@Override public int TypNode() {return tnHome;}
}
