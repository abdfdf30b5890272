/*
 * A timetable owner stored in the persons table and exported as XML. Colour and icon are kept as
 * drawable resource names through the accessors. The numeric personColor column is read only by
 * getPersonBackgroundId, and personIcon has no accessor here. getPersonBackgroundId resolves a
 * background id by trying the name first, then the numeric column, then R.drawable.bkg_default.
 */
package eu.brileria.planlekcji.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.util.ResUtil;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName = "persons")
@Root
public class Person {

	/**
	 * Unlike the ids of the other DTOs here, this one is optional in the XML, so persons without
	 * an id still deserialise.
	 */
	@DatabaseField(generatedId=true)
	@Element(required=false)
	private Integer id;
	
	@DatabaseField
	@Element(required=false)
	private Integer personColor;
	@DatabaseField
	@Element(required=false)
	private String personColorName;

	@DatabaseField
	@Element(required=false)
	private Integer personIcon;
	@DatabaseField
	@Element(required=false)
	private String personIconName;

	@DatabaseField
	@Element(required=false)
	private String personName;

	public Person()
	{
		
	}

    public Person( String personName )
    {
    	this.setPersonName(personName);
    }
    
    /**
     * The argument order is name, background name, icon name, and the body sets the icon before
     * the background.
     */
    public Person( String pName, String bgName, String icon )
    {
    	this(pName);
    	this.setPersonIconName(icon);
    	this.setPersonColorName(bgName);
    }

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}


	public String getPersonColorName() {
		return personColorName;
	}

	public void setPersonColorName(String personColorName) {
		this.personColorName = personColorName;
	}

	public String getPersonIconName() {
		return personIconName;
	}

	public void setPersonIconName(String personIconName) {
		this.personIconName = personIconName;
	}

	@Override
	public String toString() {
		return "Person{" +
				"id=" + id +
				", personName='" + personName + '\'' +
				", personIconName='" + personIconName + '\'' +
				", personColorName='" + personColorName + '\'' +
				'}';
	}

	/**
	 * Tries the stored colour name through ResUtil.getDrawableId first. Otherwise it returns the
	 * numeric personColor as it is and records that id's name on this object, which this method
	 * does not persist. When both are null, or the name resolves to null, it falls back to
	 * bkg_default.
	 */
	public Integer getPersonBackgroundId() {
		Integer colorId = null;
		if (getPersonColorName()!=null)
		{
			colorId = ResUtil.getDrawableId(this.getPersonColorName());
		} else if (personColor!=null) {
			this.setPersonColorName(ResUtil.getName(personColor, R.drawable.class));
			colorId = personColor;
		}
		return (colorId!=null)?colorId:R.drawable.bkg_default;
	}
}
