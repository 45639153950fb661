// Part of the stand-in for the dispatching server (see DispServer.java): the voice link and the saved talks of the lifts (tmVoice, SelSaveVoice, GetSaveVoice).
// The lift's voice unit is a plain stand-in too: it answers the operator with what it heard, sent
// back frame by frame once the operator listens (sends the codec's silence code) again. The server
// keeps every talk (one per session GUID) in memory with its date and the frames that went both ways.
package lkds.alib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

class DispServerVoice
{
	/** A saved talk: a session with a lift's point, its frames (96 bytes of code and the trailing byte) in the order they went. */
	static class Talk
	{
		int m_No;                               // 1.., the code in tmParSaveVoice and tmGetSaveVoice
		int m_LU, m_Point;
		UUID m_GUID;
		Date m_Date = new Date();
		final List<byte[]> m_Frames = new ArrayList<>();
		final List<byte[]> m_Heard = new ArrayList<>(); // the operator's frames the voice unit has not answered yet
	}

	static final List<Talk> s_Talks = new ArrayList<>();
	/** The codec's silence code: what the app sends while the operator listens. */
	static final byte[] s_Silence = new byte[96];
	static {
		CCodec.CoderG723(new short[960], s_Silence);
	}

	/** Handles Mes from client c, adding the replies to out; false when not its message. */
	static boolean Handle(DispServer s, DispServerClient c, CMesDisp Mes, List<CMesDisp> out)
	{
		synchronized (s_Talks) {
			switch (Mes.TypMes()) {
			case CMesDisp.typMes.tmVoice: {
				int[] lu = { 0 }, typ = { 0 }, size = { 0 }, point = { 0 };
				byte[] voice = new byte[97];
				UUID[] guid = { null };
				if (!Mes.Parse_VoiceExt(lu, typ, size, voice, voice.length, point, guid)) return true;
				Talk t = null;
				for (Talk x : s_Talks) if (x.m_GUID.equals(guid[0])) t = x;
				if (Arrays.equals(Arrays.copyOf(voice, 96), s_Silence)) {
					// the operator listens: the lift's side says what it heard
					if (t == null || t.m_Heard.isEmpty()) return true;
					for (byte[] f : t.m_Heard) out.add(Voice(t.m_LU, t.m_Point, t.m_GUID, 0, f));
					t.m_Frames.addAll(t.m_Heard);
					DispServer.Log(c + ": talk " + t.m_No + " lift " + t.m_LU + ": " + t.m_Heard.size() + " frames back");
					t.m_Heard.clear();
					return true;
				}
				if (t == null) {
					if (s.m_Data.m_Lifts.get(lu[0]) == null) {
						DispServer.Log(c + ": voice for lift " + lu[0] + ", which is not in the data");
						return true;
					}
					t = new Talk();
					t.m_No = s_Talks.size() + 1;
					t.m_LU = lu[0];
					t.m_Point = point[0];
					t.m_GUID = guid[0];
					s_Talks.add(t);
					DispServer.Log(c + ": talk " + t.m_No + " with lift " + t.m_LU + " point " + t.m_Point);
				}
				byte[] f = Arrays.copyOf(voice, size[0]);
				t.m_Frames.add(f);
				t.m_Heard.add(f);
				return true;
			}
			case CMesDisp.typMes.tmSelSaveVoice: {
				// Create_SelSaveVoice: date begin, date end, u32 lift, u32 attribute
				Date[] beg = { new Date(0) }, end = { new Date(0) };
				int[] lu = { 0 }, attr = { 0 };
				if (Mes.FrsParse() != CMesDisp.typMes.tmSelSaveVoice || !Mes.Get(beg) || !Mes.Get(end) || !Mes.Get(lu, 4) || !Mes.Get(attr, 4))
					return true;
				int n = 0;
				for (Talk t : s_Talks)
					if (t.m_LU == lu[0] && !t.m_Frames.isEmpty() && !t.m_Date.before(beg[0]) && !t.m_Date.after(end[0])) {
						out.add(ParSaveVoice(t.m_No, t.m_Date, t.m_LU, t.m_Point, t.m_Frames.size()));
						n++;
					}
				out.add(ParSaveVoice(0, new Date(), 0, 0, 0));
				DispServer.Log(c + ": SelSaveVoice lift " + lu[0] + " -> " + n + " talks");
				return true;
			}
			case CMesDisp.typMes.tmGetSaveVoice: {
				// Create_GetSaveVoice: u32 talk, u8 reference
				int[] no = { 0 }, ref = { 0 };
				if (Mes.FrsParse() != CMesDisp.typMes.tmGetSaveVoice || !Mes.Get(no, 4) || !Mes.Get(ref, 1)) return true;
				Talk t = no[0] >= 1 && no[0] <= s_Talks.size() ? s_Talks.get(no[0] - 1) : null;
				if (t != null)
					for (byte[] f : t.m_Frames) out.add(Voice(t.m_LU, t.m_Point, t.m_GUID, 0, f));
				// format 1 after the last frame: the end of the talk (CSendRemoteDisp makes it a non-voice pack)
				out.add(t != null ? Voice(t.m_LU, t.m_Point, t.m_GUID, 1, new byte[0]) : Voice(0, 0, new UUID(0, 0), 1, new byte[0]));
				DispServer.Log(c + ": GetSaveVoice " + no[0] + " -> " + (t != null ? t.m_Frames.size() + " frames" : "no such talk"));
				return true;
			}
			}
		}
		return false;
	}

	/** tmVoice (56), read by Parse_VoiceExt: u32 lift, u8 format (1 = end, not voice), u8 n, n bytes, u8 point, GUID. */
	static CMesDisp Voice(int lu, int point, UUID guid, int format, byte[] f)
	{
		CMesDisp m = new CMesDisp();
		m.Create_VoiceExt(lu, format, f.length, f, point, guid);
		return m;
	}

	/** tmParSaveVoice (61), read by Parse_ParSaveVoice as PlayVoiceActivity uses it: u32 talk (0 = end of the list), date, u32 lift, u32 point, u32 frames (120 ms each). */
	static CMesDisp ParSaveVoice(int no, Date date, int lu, int point, int frames)
	{
		CMesDisp m = new CMesDisp();
		m.SetTypMes(CMesDisp.typMes.tmParSaveVoice);
		m.Add(no, 4);
		m.Add(date);
		m.Add(lu, 4);
		m.Add(point, 4);
		m.Add(frames, 4);
		return m;
	}
}
