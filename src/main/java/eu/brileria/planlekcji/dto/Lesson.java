/*
 * A school subject, stored as an ORMLite row in the lessons table and written as a Simple XML
 * element in exports. Its background is kept as a drawable resource name. getBackgroundNum and
 * setBackgroundNum convert between that name and a numeric id through ResUtil against R.drawable,
 * so the id is derived on each read rather than stored. The backgroundNum field is touched only by
 * the deprecated getColorNum and setColorNum. update copies editable fields from another lesson,
 * and sameLesson matches two lessons by name.
 */
package eu.brileria.planlekcji.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.util.ResUtil;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName = "lessons")
@Root
public class Lesson 
{
	/**
	 * ORMLite assigns the id on insert, so it stays null until the lesson is first saved.
	 */
	@DatabaseField(generatedId=true)
	@Element
	public Integer id;
	@DatabaseField
	@Element(required=false)
	public String name	="";
	@DatabaseField
	@Element(required=false)
	public String teacherName="";
	@DatabaseField
	@Element(required=false)
	public String bgColor="#55AA55";
	@DatabaseField
	@Element(required=false)
	public String notes = "";
	@DatabaseField
	@Element(required=false)
	public Integer posNum = null;
	@DatabaseField
	@Element(required=false)
	public Integer iconNum = null;
	@DatabaseField
	@Element(required=false)
	public String iconName = null;

	/**
	 * Written only by setColorNum; the non-deprecated background accessors ignore it and work
	 * through backgroundName.
	 */
	@DatabaseField
	@Element(required=false)
	private Integer backgroundNum = null;
	
	@DatabaseField
	@Element(required=false)
	public String backgroundName = null;
	
	@DatabaseField
	@Element(required=false)
	public String defColor  = "";


	public Lesson() 
	{
		
	}

	/**
	 * Takes numeric resource ids: the icon is stored as iconNum, and colorId is turned into
	 * backgroundName.
	 */
	public Lesson( String name, int iconId, int colorId ) 
	{
		this.name = name;
		this.iconNum = iconId;
		setBackgroundNum(colorId);
	}
	
	/**
	 * Takes the icon by name; the background id is still converted to a name before it is stored.
	 */
	public Lesson( String name, String iconName, Integer backgroundNum ) 
	{
		this.name = name;
		this.iconName = iconName;
		setBackgroundNum(backgroundNum);
	}
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}


	public Integer getIconNum() {

		return iconNum;
	}


	public void setIconNum(Integer iconNumber) {
		this.iconNum = iconNumber;
	}



	public String getDefColor() {
		return defColor;
	}



	public void setDefColor(String defColor) {
		this.defColor = defColor;
	}



	public String getTeacherName() {
		return teacherName;
	}



	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}



	public String getBgColor() {
		return bgColor;
	}



	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}



	public Integer getPosNum() {
		return posNum;
	}



	public void setPosNum(Integer posNum) {
		this.posNum = posNum;
	}



	/**
	 * Looks the stored name up again on every call, so the result follows whatever ResUtil
	 * resolves for backgroundName.
	 */
	public Integer getBackgroundNum() {
		return ResUtil.getId(getBackgroundName(), R.drawable.class);
	}

	public void setBackgroundNum(Integer backgroundNum) {
		this.setBackgroundName(ResUtil.getName(backgroundNum,R.drawable.class));
	}
	/**use getBackgroundNum instead*/
	@Deprecated
	public Integer getColorNum() {
		// Prefers a number stored through the legacy setter and otherwise resolves the background
		// name, so lessons that only ever set the old field still yield a value.
		return backgroundNum!=null?backgroundNum:getBackgroundNum();
	}

	/**use setBackgroundNum instead*/
	@Deprecated
	public void setColorNum(Integer colorNum) {
		this.backgroundNum = colorNum;
	}
	
	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public String getBackgroundName() {
		return backgroundName;
	}

	public void setBackgroundName(String backgroundName) {
		this.backgroundName = backgroundName;
	}


	/**
	 * Copies descriptive fields only. id and iconNum are left unchanged, so the target keeps its
	 * database identity.
	 */
	public void update(Lesson l) {
		setBackgroundName(l.getBackgroundName());
		setBackgroundNum(l.getBackgroundNum());
		setBgColor(l.getBgColor());
		setDefColor(l.getDefColor());
		setIconName(l.getIconName());
		setName(l.getName());
		setNotes(l.getNotes());
		setPosNum(l.getPosNum());
		setTeacherName(l.getTeacherName());
	}

	/**
	 * Matches on name alone. Example: two "Math" lessons with different teachers count as the
	 * same. The result is false when the other lesson or its name is null.
	 */
	public boolean sameLesson(Lesson oldLesson) {
		return oldLesson != null &&
				oldLesson.getName() != null &&
				this.getName().equals(oldLesson.getName());
	}


}
