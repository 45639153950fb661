/*
 * Receiver hooks for the dispatcher link: every remote address and port is answered through the
 * single Tree.s_Send sender. Disconnects are ignored, and bad-input reports go to System.out.
 */
package lkds.aspult;

import java.net.InetAddress;

import lkds.alib.CReceivDisp;
import lkds.alib.CSendDisp;

public class CReceivRemoteDisp extends CReceivDisp
{

    @Override
    public CSendDisp GetSendRemote(InetAddress addr, int port)
    {
        return Tree.s_Send;
    }

    @Override
    public void Disconnect(InetAddress addr, int port)
    {

    }

    @Override
    public void BadPut(String text)
    {
        System.out.println(text);
    }

    @Override
    public void BadPutErr(String text, int err)
    {
        System.out.println(text);
    }

    @Override
    public void BadPutMes(String text, byte[] Mes, int Len)
    {
        System.out.println(Mes);
    }
}
