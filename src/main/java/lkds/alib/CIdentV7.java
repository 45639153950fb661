/*
 * Holds a network address made of a node number and a device number, and converts it to and from a
 * 4-byte packed form and a "node.dev" text form. The set methods check ranges, but the int
 * constructor and SetUnique do not. SetValue and SetString clear the object first, so a failed or
 * short parse leaves zeros rather than old values. Equality checks compare only the node.
 */
package lkds.alib;

import java.util.UUID;

public class CIdentV7 {

	public static final int minNode=1;
	/**
	 * Fits in 24 bits, matching the three node bytes written by GetValue.
	 */
	public static final int maxNode=16711678; // 0xFEFFFE
	public static final int maxDev=255;
	public static final int minDev=0;
	public static final int minNodeProg=10000000;

    private int m_Node; //номер узла в сети (1-16711678) (в сетях типа Эфир/ДАКОН Node==0 - блок не подключен)
    private int m_Dev;  //"номер устройства" в какое пакет пошел (0-255)

    public CIdentV7(CIdentV7 src) {
        Copy(src);
    }

    public CIdentV7() {
        Clear();
    }

    public CIdentV7(byte[] buf) {
    	SetValue(buf);
    }

    public CIdentV7(int Node, int Dev) {
        this.m_Node = Node;
        this.m_Dev = Dev;
    }

    public void Clear() {
        this.m_Node = 0;
        this.m_Dev = 0;
    }

    public void Copy(CIdentV7 src) {
        this.m_Node = src.m_Node;
        this.m_Dev = src.m_Dev;
    }
    
    /**
     * Sums the eight 16-bit chunks of a random UUID (each 0..65535, so 0..524280) and adds
     * minNodeProg, giving a node in 10000000..10524280, inside maxNode. The device is left
     * unchanged, and the method always returns true.
     */
    public boolean SetUnique() {
		UUID u=UUID.randomUUID();
    	long l1=u.getLeastSignificantBits();
    	long l2=u.getMostSignificantBits();
    	m_Node=0;;
    	m_Node+=l2&0xFFFF;
    	m_Node+=(l2>>16)&0xFFFF;
    	m_Node+=(l2>>32)&0xFFFF;
    	m_Node+=(l2>>48)&0xFFFF;
    	m_Node+=l1&0xFFFF;
    	m_Node+=(l1>>16)&0xFFFF;
    	m_Node+=(l1>>32)&0xFFFF;
    	m_Node+=(l1>>48)&0xFFFF;
    	m_Node+=minNodeProg;    	
    	return true;    	
    }

    public boolean Set(int Node, int Dev) {
        // Short-circuit: if the node is out of range the device is not touched, but if only the
        // device fails the node has already changed.
        return SetNode(Node) && SetDev(Dev);
    }

    boolean SetNode(int Node) {
        // Accepts 0, unlike SetString, which requires at least minNode.
        if (Node < 0 || Node > maxNode) return false;
        this.m_Node = Node;
        return true;
    }

    public boolean SetDev(int Dev) {
        if (Dev < 0 || Dev > maxDev) return false;
        this.m_Dev = Dev;
        return true;
    }

    public int GetNode() {
        return m_Node;
    }

    public int GetDev() {
        return m_Dev;
    }

    public byte[] GetValue() {
    	// Layout is the device in byte 0, then the node little-endian in bytes 1..3; for example
    	// node 0x012345 with device 7 gives {07,45,23,01}. Node bits above 23 and device bits
    	// above 7 are dropped.
    	byte ExtMem[]=new byte[4];
    	ExtMem[0]=(byte)(m_Dev);
    	ExtMem[1]=(byte)(m_Node&0x000000FF);
    	ExtMem[2]=(byte)((m_Node>>8)&0x000000FF);
    	ExtMem[3]=(byte)((m_Node>>16)&0x000000FF);
        return ExtMem;
	}

    public void SetValue(byte[] ExtMem) {
        // Needed because the node bytes are ORed in below. The buffer must have at least 4 bytes.
        Clear();
        m_Dev=((ExtMem[0])&0xFF);
        m_Node|=(ExtMem[1])&0xFF;
        m_Node|=((ExtMem[2])&0xFF)<<8;
        m_Node|=((ExtMem[3])&0xFF)<<16;
    }

    String GetString() {
    	return String.format("%d.%d",this.m_Node,this.m_Dev);
    }

    boolean SetString(String ms) {
        String[]parts =null;
        int Node,Dev;

        // On failure the fields stay cleared or partly set: "5.300" leaves node 5 and device 0 and
        // returns false, and "1.2.3" fails on the part count.
        Clear();
        parts=ms.split("\\.");
        if (parts.length!=2) return false;
        try{Node = Integer.parseInt(parts[0]);}
        catch(Exception exc){return false;}
        if (Node<minNode || Node>maxNode) return false;
        m_Node=Node;
        try{Dev = Integer.parseInt(parts[1]);}
        catch(Exception exc){return false;}
        if (Dev<minDev || Dev>maxDev) return false;
        m_Dev=Dev;
        return true;
    }

    boolean IsEmpty() {
        return GetNode()==0 && GetDev()==0;
    }

    boolean isEQ(CIdentV7 m) {
        // The device number is ignored, so 5.1 and 5.2 compare equal.
        return this.m_Node == m.m_Node;
    }

    boolean isNotEQ(CIdentV7 m) {
        return this.m_Node != m.m_Node;
    }
}
