package lkds.alib;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class WrapDateTest {
    @Test
    public void oleAutomationDateBothWays() {
        WrapDate d = new WrapDate(2000, 1, 1, 18, 0, 0);
        assertEquals(36526.75, d.m_dt, 1e-9);
        // a time just below a whole day rounds into the next day, not to 24:00:00
        WrapDate r = new WrapDate(36526.0 + 86399.9999 / 86400.0);
        assertEquals("2000-1-2 0:0:0", r.m_yr + "-" + r.m_mon + "-" + r.m_day + " " + r.m_hour + ":" + r.m_min + ":" + r.m_sec);
        r = new WrapDate(new WrapDate(1999, 12, 31, 23, 59, 58).m_dt);
        assertEquals("1999-12-31 23:59:58", r.m_yr + "-" + r.m_mon + "-" + r.m_day + " " + r.m_hour + ":" + r.m_min + ":" + r.m_sec);
        // through a message: the same instant back, with no milliseconds of the moment it is read
        CMesDisp m = new CMesDisp();
        m.SetTypMes(CMesDisp.typMes.tmStatist);
        Date sent = new Date(1_000_000_000_000L), got[] = { new Date(0) };
        m.Add(sent);
        m.FrsParse();
        m.Get(got);
        assertEquals(sent, got[0]);
    }
}
