/*
 * Models a group of lifts on a plan. A group holds its own lifts with their positions, nested
 * subgroups, a rectangle, a background colour and display flags, and mirrors all of these in an
 * XML element. XMLLoadG builds the tree from XML and checks each listed lift against the owning
 * CPunctB, while XMLCreate and XMLUpdateG write the tree back. The editing methods act on the
 * lifts' m_GroupSel flag: SetGroupSel marks lifts, the align and distribute methods move the
 * marked ones, and SavePosLift with UpdoPosLift give a one-step undo keyed on m_LastEdit. Moved
 * lifts raise m_FlagModifyG, which IsModify collects down the subgroup tree.
 */
package lkds.alib;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CGroupB extends CNodeTreeB {
	/**
	 * XML element and attribute names shared by XMLUpdateG and XMLLoadG; renaming one stops files
	 * written with the old name from loading it.
	 */
	static final String s_Group	= "GROUP";
	static final String s_Name		= "Name";
	static final String s_Number	= "Number";
	static final String s_Rect	= "Rect";
	static final String s_Fon		= "Color";
	static final String s_NoNewError		= "NoNewError";
	static final String s_Trasparent		= "Trasparent";
	static final String s_NoBorder		= "NoBorder";
	/**
	 * Owning CPunctB: it supplies Root(), the lift lookup and the lift cell size m_SizeLiftGrp
	 * used for rectangles, and it is the XML parent of groups whose owner has no owner.
	 */
	CPunctB				m_pOwnerPunct;
	CLiftInGroupArray	m_Lift	= new CLiftInGroupArray();	//Массив лифтов
	CGroupArray			m_GroupChld	= new CGroupArray();

	int 	m_Number;
	Rect	m_Rect	= new Rect();
	int		m_Fon;			//Цвет фона
	boolean	m_NoNewError;	//Не контролировать новые лифты в группе
	boolean	m_Trasparent;	//Прозрачный фон
	boolean	m_NoBorder;		//Без рамки
	/**
	 * Attaches to the same owner as Src and copies its number, name, rectangle and CPunctB, but
	 * not its lifts, subgroups, colour or flags. m_pOwnerPunct is set after Clear because Clear
	 * sets it to null.
	 */
	CGroupB(CGroupB Src){
		super(Src.m_pOwner);
		Clear();
		m_Number = Src.m_Number;
		m_Name   = Src.m_Name;
		m_Rect.set(Src.m_Rect);
		m_pOwnerPunct = Src.m_pOwnerPunct;
	}

	/**
	 * Passes Src to the base constructor and takes the given CPunctB; CreateGroup uses this to
	 * make child groups.
	 */
	CGroupB(CGroupB Src, CPunctB pOwnerPunct){
		super(Src);
		Clear();
		m_pOwnerPunct = pOwnerPunct;
	}

	/** Создать группу */
	CGroupB CreateGroup(){return new CGroupB(this,m_pOwnerPunct);}

	@Override void XMLUpdateG(){
		m_XMLNodeG.setAttribute(s_Name, m_Name);
		m_XMLNodeG.setAttribute(s_Number, String.valueOf(m_Number));
		// The rectangle is written as left,top,right,bottom and the colour as red,green,blue, so
		// alpha is lost; flags are written as 1 or 0, which XMLLoadG reads back.
		m_XMLNodeG.setAttribute(s_Rect, String.format("%d,%d,%d,%d", m_Rect.left,m_Rect.top,m_Rect.right,m_Rect.bottom));
		m_XMLNodeG.setAttribute(s_Fon, String.format("%d,%d,%d", Color.red(m_Fon),Color.green(m_Fon),Color.blue(m_Fon)));
		m_XMLNodeG.setAttribute(s_NoNewError, String.valueOf(m_NoNewError?1:0));
		m_XMLNodeG.setAttribute(s_Trasparent, String.valueOf(m_Trasparent?1:0));
		m_XMLNodeG.setAttribute(s_NoBorder, String.valueOf(m_NoBorder?1:0));
		super.XMLUpdateG();
	}

	@Override void XMLRemoveG(){
		// A group whose owner has its own owner sits in that owner's element. A group under an
		// ownerless group sits directly in the CPunctB element, and an ownerless group gets no
		// element.
		if (m_pOwner != null) {
			if (m_pOwner.m_pOwner != null)m_pOwner.m_XMLNodeG.removeChild(m_XMLNodeG);
			else m_pOwnerPunct.m_XMLNodeG.removeChild(m_XMLNodeG);
		}
	}

	/** Добавить группу */
	void XMLAddG(){
		if (m_pOwner != null) {
			// Needs a CPunctB, since Root() returns null without one.
			m_XMLNodeG = Root().m_XMLDOMG.createElement(s_Group);
			if (m_pOwner.m_pOwner != null)m_pOwner.m_XMLNodeG.appendChild(m_XMLNodeG);
			else m_pOwnerPunct.m_XMLNodeG.appendChild(m_XMLNodeG);
			XMLUpdateG();
		}
	}

	void XMLCreate(){
		// The group's own element is made first so that its lifts and subgroups can append to it.
		XMLAddG();
		m_Lift.XMLCreate();
		m_GroupChld.XMLCreate();
	}

	void XMLLoadG(Element Node) throws ErrorXML {
		m_XMLNodeG = Node;
		m_Name = m_XMLNodeG.getAttribute(s_Name);
		try {m_Number = Integer.parseInt(m_XMLNodeG.getAttribute(s_Number));} catch (Exception e) {m_Number=0;}
		// Emptied first, so a missing or malformed Rect leaves an empty rectangle. For example
		// "10,20,110,80" sets left 10, top 20, right 110, bottom 80, while three parts or any
		// non-number leaves the rectangle empty.
		m_Rect.setEmpty();
		String rect[] = m_XMLNodeG.getAttribute(s_Rect).split("[,]");
		if (rect.length==4){
			try {
				int Left  	= Integer.parseInt(rect[0]);
				int Top	  	= Integer.parseInt(rect[1]);
				int Right 	= Integer.parseInt(rect[2]);
				int	Bottom	= Integer.parseInt(rect[3]);
				m_Rect.set(Left, Top, Right, Bottom);
			} catch (Exception ignored) {}
		}
		// The colour is replaced only when the attribute holds exactly three integers; otherwise
		// m_Fon keeps its earlier value.
		String fon[] = m_XMLNodeG.getAttribute(s_Fon).split("[,]");
		if (fon.length==3){
			try {
				int R = Integer.parseInt(fon[0]);
				int G = Integer.parseInt(fon[1]);
				int B = Integer.parseInt(fon[2]);
				m_Fon = Color.rgb(R, G, B);
			} catch (Exception ignored) {}
		}
		// Any non-zero integer counts as true; a missing or non-numeric attribute gives false.
		try {m_NoNewError = Integer.parseInt(m_XMLNodeG.getAttribute(s_NoNewError)) != 0;} catch (Exception e) {m_NoNewError=false;}
		try {m_Trasparent = Integer.parseInt(m_XMLNodeG.getAttribute(s_Trasparent)) != 0;} catch (Exception e) {m_Trasparent=false;}
		try {m_NoBorder = Integer.parseInt(m_XMLNodeG.getAttribute(s_NoBorder)) != 0;} catch (Exception e) {m_NoBorder=false;}
		//Элементы
		for(Node x=m_XMLNodeG.getFirstChild();x!=null;x=x.getNextSibling())
			if (x.getNodeType() == Node.ELEMENT_NODE){
				if (x.getNodeName().equals(CLiftInGroup.s_Lift)) {
					CLiftInGroup Lift = new CLiftInGroup(this);
					Lift.XMLLoadG((Element)x);
					// A lift already found among the groups under the CPunctB's m_Group is logged
					// and not added here.
					CLiftInGroup liftInGroup = m_pOwnerPunct.m_Group.m_GroupChld.FindLift(Lift.m_GUID);
					if (liftInGroup != null) {
						String s = "Lift "+liftInGroup.m_GUID.toString().replace("-","").toUpperCase(Locale.US)+" also included in group "+liftInGroup.m_pOwner.m_Name;
						Root().PutLog(s);
					}
					else{
						// Otherwise the lift must also exist in the CPunctB structure; it is kept
						// only then, and if not, a log line names this group.
						Lift.m_pLift = m_pOwnerPunct.FindLift(Lift.m_GUID);
						if (Lift.m_pLift != null){
							m_Lift.add(Lift);}
						else{
							String s = "Lift "+Lift.m_GUID.toString().replace("-","").toUpperCase(Locale.US)+" specified in groups "+m_Name+" not defined in structure";
							Root().PutLog(s);
						}
					}
				}else
				if (x.getNodeName().equals(s_Group)) {
					// CreateGroup makes this group the child's owner with the same CPunctB; the
					// child loads itself recursively before it is appended.
					CGroupB Group = CreateGroup();
					Group.XMLLoadG((Element)x);
					m_GroupChld.add(Group);
				}
			}
		m_Lift.ReOrder();
		super.XMLLoadG();
	}

	/** Вычислить прямоугольник, ограничивающий все лифты */
	Rect CalcRect(){
		// Each lift covers m_Point to m_Point plus m_SizeLiftGrp. For example, lifts at (10,20)
		// and (50,5) with size (30,40) give Rect(10,5,80,60). The ±100000 starting bounds assume
		// coordinates lie inside that range; a group with no lifts gives a zero rectangle.
		if (!m_Lift.isEmpty()){
			int Left = 100000;
			int Top = 100000;
			int Right = -100000;
			int	Bottom=  -100000;
			for(CLiftInGroup Lift: m_Lift){
				if (Lift.m_Point.x < Left) Left = Lift.m_Point.x;
				if (Lift.m_Point.y < Top) Top = Lift.m_Point.y;
				if (Lift.m_Point.x + m_pOwnerPunct.m_SizeLiftGrp.x > Right) Right = Lift.m_Point.x + m_pOwnerPunct.m_SizeLiftGrp.x;
				if (Lift.m_Point.y + m_pOwnerPunct.m_SizeLiftGrp.y > Bottom) Bottom = Lift.m_Point.y + m_pOwnerPunct.m_SizeLiftGrp.y;
			}
			return new Rect(Left, Top, Right, Bottom);
		}
		return 		new Rect(0, 0, 0, 0);
	}

	/** Вычислить прямоугольник, ограничивающий выбранные лифты */
	Rect CalcRectSel(){
		// Same bounds as CalcRect, but only over selected lifts. Sel separates a real result from
		// the untouched starting bounds, so an empty selection also gives a zero rectangle.
		if (!m_Lift.isEmpty()){
			boolean Sel = false;
			int Left = 100000;
			int Top = 100000;
			int Right = -100000;
			int	Bottom=  -100000;
			for(CLiftInGroup Lift: m_Lift)
				if (Lift.m_GroupSel){
					if (Lift.m_Point.x < Left)Left = Lift.m_Point.x;
					if (Lift.m_Point.y < Top)Top = Lift.m_Point.y;
					if (Lift.m_Point.x + m_pOwnerPunct.m_SizeLiftGrp.x > Right)Right = Lift.m_Point.x + m_pOwnerPunct.m_SizeLiftGrp.x;
					if (Lift.m_Point.y + m_pOwnerPunct.m_SizeLiftGrp.y > Bottom)Bottom = Lift.m_Point.y + m_pOwnerPunct.m_SizeLiftGrp.y;
					Sel = true;
			}
			if (Sel)return new Rect(Left, Top, Right, Bottom);
		}
		return 		new Rect(0, 0, 0, 0);
	}

	/** Вычислить прямоугольник группы с учетом смещений родительских групп */
	Rect RealRect(){
		Rect	Result;
		CNodeTreeB Parent;
		// Adds the left and top of every ancestor. For example, Rect(5,5,15,15) under a parent at
		// left 100, top 50 becomes (105,55,115,65). Each ancestor is cast to CGroupB, so an owner
		// of another type throws ClassCastException.
		Result = new Rect(m_Rect);
		Parent = m_pOwner;
		while (Parent != null){
			Result.offset(((CGroupB)Parent).m_Rect.left, ((CGroupB)Parent).m_Rect.top);
			Parent = Parent.m_pOwner;
		}
		// BeginHigh shifts the result only vertically.
		Result.top	 +=BeginHigh();
		Result.bottom+=BeginHigh();
		return Result;
	}

	/** Найти лифт по GUID */
	CLiftInGroup FindLift(UUID Key){
		// Searches depth-first: own lifts first, then each subgroup in list order; returns null if
		// the GUID is nowhere in the tree.
		CLiftInGroup Lift = m_Lift.FindLift(Key);
		if (Lift!=null)return Lift;
		for(CGroupB group : m_GroupChld){
			Lift = group.FindLift(Key);
			if (Lift != null)return Lift;
		}
		return null;
	}

	/** Найти подгруппу по ID в базе данных*/
	CGroupB FindSubGroup(int Key){
		// Looks only at direct subgroups, not deeper levels.
		for(CGroupB group : m_GroupChld){
			if (group.m_IdentDB == Key)return group;
		}
		return null;
	}

	/** Отметить лифты прямоугольником */
	int SetGroupSel(Rect Block){
		// Adds to the current selection without clearing it, and the count includes lifts that
		// were already selected. Rect.intersects needs a real overlap, so a cell that only touches
		// Block is not marked.
		int Result = 0;
		for(CLiftInGroup Lift : m_Lift){
			Point point = Lift.GetPoint();
			Rect r = new Rect(point.x,point.y,
							  point.x + m_pOwnerPunct.m_SizeLiftGrp.x,
							  point.y + m_pOwnerPunct.m_SizeLiftGrp.y);
			if (Rect.intersects(Block, r)){
				Lift.m_GroupSel = true;
				Result++;
			}
		}
		return Result;
	}

	/** Сбросить выделение всех лифтов */
	boolean ClrGroupSel(){
		// Returns true if at least one lift was selected before the reset.
		boolean Result = false;
		for(CLiftInGroup Lift : m_Lift){
			if (Lift.m_GroupSel)Result = true;
			Lift.m_GroupSel = false;
		}
		return Result;
	}

	/** Определить количество выделенных лифтов */
	int TotGroupSel(){
		int Result = 0;
		for(CLiftInGroup Lift : m_Lift){
			if (Lift.m_GroupSel) Result++;
		}
		return Result;
	}

	/** Определить нижний лифт */
	int MaxBottomSel(){
		// Picks the selected lift with the smallest x and returns its y. On a tie the first lift
		// in list order wins; -1 means nothing is selected.
		int Top = 1000000;
		int Result = -1;
		for(CLiftInGroup Lift : m_Lift){
			if (Lift.m_GroupSel)
				if (Top > Lift.m_Point.x)
					{Top = Lift.m_Point.x;
					Result = Lift.m_Point.y;}
		}
		return Result;
	}

	/** Определить левый лифт */
	int MinLeftSel(){
		// Picks the selected lift with the smallest y and returns its x; -1 means nothing is
		// selected.
		int Left = 1000000;
		int Result = -1;
		for(CLiftInGroup Lift : m_Lift){
			if (Lift.m_GroupSel)
				if (Left > Lift.m_Point.y)
					{Left = Lift.m_Point.y;
					Result = Lift.m_Point.x;}
		}
		return Result;
	}

	/** Выровнять выделенные лифты по заданной линии */
	@SuppressWarnings("UnusedDeclaration")
	void SetBottomSel(int y){
		// Takes the snapshot before moving so UpdoPosLift can restore it; afterwards every
		// selected lift is at y.
		SavePosLift();
		for(CLiftInGroup Lift : m_Lift){
			if (Lift.m_GroupSel){
				Lift.m_Point.y += y-Lift.m_Point.y;
				Lift.m_FlagModifyG = true;
				Lift.m_LastEdit = true;
				Lift.XMLUpdateG();
		}}
	}

	/** Выровнять выделенные лифты по заданной линии */
	@SuppressWarnings("UnusedDeclaration")
	void SetLeftSel(int x){
		SavePosLift();
		for(CLiftInGroup Lift : m_Lift){
			if (Lift.m_GroupSel){
				Lift.m_Point.x += x-Lift.m_Point.x;
				Lift.m_FlagModifyG = true;
				Lift.m_LastEdit = true;
				Lift.XMLUpdateG();
		}}
	}
	/** Равномерное распределение по горизонтали */
	void DistrHoriz(){
		Vector<CLiftInGroup> src =  new Vector<CLiftInGroup> ();
		// Taking the snapshot clears m_LastEdit on every lift, even when fewer than three are
		// selected and nothing moves.
		SavePosLift();
		for(CLiftInGroup Lift : m_Lift){
			if (Lift.m_GroupSel){
				src.add(Lift);
		}}
		// Needs at least three selected lifts, because the two outermost lifts stay where they
		// are.
		if (src.size() > 2){
			Collections.sort(src, new Comparator<CLiftInGroup>(){
				@Override
				public int compare(CLiftInGroup lhs, CLiftInGroup rhs) {
					if (lhs.m_Point.x < rhs.m_Point.x) return -1;
					if (lhs.m_Point.x > rhs.m_Point.x) return 1;
					return 0;
				}
			});
			int left  = src.firstElement().m_Point.x;
			int right = src.lastElement().m_Point.x;
			// The step is an integer, so the remainder falls into the last gap. For example, x
			// values 0,5,6,10 give dx 3 and positions 0,3,6,10. Collections.sort is stable, so
			// lifts with equal x keep their list order.
			int dx = (right-left)/(src.size()-1);
			for(int i=1;i< src.size()-1;i++){
				CLiftInGroup Lift = src.get(i);
				Lift.m_Point.x = left + dx*i;
				Lift.m_FlagModifyG = true;
				Lift.m_LastEdit = true;
				Lift.XMLUpdateG();
			}
		}
	}

	/** Равномерное распределение по вертикали */
	void DistrVert(){
		Vector<CLiftInGroup> src =  new Vector<CLiftInGroup> ();
		SavePosLift();
		for(CLiftInGroup Lift : m_Lift){
			if (Lift.m_GroupSel){
				src.add(Lift);
		}}
		if (src.size() > 2){
			Collections.sort(src, new Comparator<CLiftInGroup>(){
				@Override
				public int compare(CLiftInGroup lhs, CLiftInGroup rhs) {
					if (lhs.m_Point.y < rhs.m_Point.y) return -1;
					if (lhs.m_Point.y > rhs.m_Point.y) return 1;
					return 0;
				}
			});
			int top  = src.firstElement().m_Point.y;
			int bottom = src.lastElement().m_Point.y;
			// Works like DistrHoriz on y: the top and bottom lifts stay, and interior lifts get
			// top plus dy times their index.
			int dy = (bottom-top)/(src.size()-1);
			for(int i=1;i< src.size()-1;i++){
				CLiftInGroup Lift = src.get(i);
				Lift.m_Point.y = top + dy*i;
				Lift.m_FlagModifyG = true;
				Lift.m_LastEdit = true;
				Lift.XMLUpdateG();
			}
		}
	}

	/** Запомнить текущие позиции лифтов */
	void SavePosLift(){
		for(CLiftInGroup Lift : m_Lift){
			// A new Point is stored so later edits to m_Point leave the snapshot unchanged.
			// Clearing m_LastEdit means only lifts moved after this call will be restored.
			Lift.m_SavPoint = new Point(Lift.m_Point);
			Lift.m_LastEdit = false;
		}
	}

	/** Рестор сохраненных позиций лифтов */
	boolean UpdoPosLift(){
		boolean Result = false;
		for(CLiftInGroup Lift : m_Lift){
			if (Lift.m_LastEdit){
				Result = true;
				// Assigns the saved object itself, so m_Point and m_SavPoint are the same Point
				// until the next SavePosLift; m_FlagModifyG is left as it was.
				Lift.m_Point = Lift.m_SavPoint;
				Lift.m_LastEdit = false;
				Lift.XMLUpdateG();
		}}
		return Result;
	}

	/** Переместить выделенные лифты */
	void MoveSel(int x, int y){
		// Moves by a relative offset and takes no snapshot; call SavePosLift first if the move
		// should be undoable.
		for(CLiftInGroup Lift : m_Lift){
			if (Lift.m_GroupSel){
				Lift.m_Point.x += x;
				Lift.m_Point.y += y;
				Lift.m_FlagModifyG = true;
				Lift.m_LastEdit = true;
				Lift.XMLUpdateG();
		}}
	}

	/**
	 * Casts the CPunctB's owner to CRootB; returns null when there is no CPunctB.
	 */
	@Override CRootB Root() {return m_pOwnerPunct!=null?(CRootB)m_pOwnerPunct.m_pOwner:null;}

	/** Определить признак изменения данных группы */
	@Override boolean IsModify(){
		// A change in any own lift, in any subgroup at any depth, or in the base node counts as
		// modified.
		for(CLiftInGroup Lift : m_Lift){
			if (Lift.m_FlagModifyG)return true;
		}
		for(CGroupB Group : m_GroupChld) if (Group.IsModify())return true;
		return super.IsModify();
	}

	/** Сбросить признак изменения данных группы */
	@Override void ClearModify(){
		for(CLiftInGroup Lift : m_Lift)Lift.m_FlagModifyG = false;
		for(CGroupB Group : m_GroupChld) Group.ClearModify();
		super.ClearModify();
	}

	/** Очистить данные */
	@Override public void Clear(){
		// Resets scalar fields and the background rgb(255,251,240) and drops m_pOwnerPunct; m_Lift
		// and m_GroupChld are not emptied.
		m_Number = 0;
		m_Name = "";
		m_NoNewError = false;
		m_Trasparent = false;
		m_NoBorder = false;
		m_Rect.setEmpty();
		m_Fon = Color.rgb(255, 251, 240);
		m_pOwnerPunct = null;
	}

	/** Сравнить с проверяемым узлом */
	boolean eq(CGroupB b) {return (m_Number == b.m_Number);}

	/**
	 * Vertical offset that RealRect adds; 0 in this class.
	 */
	int BeginHigh(){return 0;}

	@Override public int TypNode() {return tnGroup;}
}
