/*
 * Holds a unit record: the name, description, factor and sequence number kept by LineItemData,
 * plus singular and plural names, with the factor stored as the superclass total. It writes itself
 * as an XML fragment, sets fields by number from strings, and copies itself through the
 * six-argument constructor.
 */
package unnamed;

import java.io.Serializable;

/**
 * Encapsulates unit data records, adding singular/plural fields to LineItemData
 */
public class UnitItem extends LineItemData implements Serializable {
	private String singular;
	private String plural;

	public UnitItem() {
		// empty constructor
	}

	public UnitItem(String name, String description, double factor, int sequenceNo, String singular, String plural) {
		super(name,description,factor,sequenceNo);
		setSingular(singular);
		setPlural(plural);
	}

	public String toXmlFragment() {
		StringBuffer buff = new StringBuffer();
		String parentData = super.toXmlFragment();
		// Wraps the parent fragment in li tags and adds e and f elements only for non-null names,
		// escaped; singular "box" and plural "boxes" end as <e>box</e><f>boxes</f></li>.
		buff.append("<li>");
		if(parentData != null) {
			buff.append(parentData);
		}
		if(singular != null) {
			buff.append("<e>"+WorkBook.escapeXml(singular)+"</e>");
		}
		if(plural != null) {
			buff.append("<f>"+WorkBook.escapeXml(plural)+"</f>");
		}
		buff.append("</li>");
		return buff.toString();
	}

	/**
	 * Sets a field from its string value; fields 4 and 5 are singular and plural,
	 * the shared fields are handled by the superclass
	 * @param fieldRef field number
	 * @param value
	 */
	public void setFieldValue(int fieldRef, String value) {
		try {
			switch(fieldRef) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 46:
					super.setFieldValue(fieldRef,value);
					break;
				case 4:
					// A value NullValueReporter.isNull rejects keeps the old singular and is
					// recorded against field 4 instead.
					if(!NullValueReporter.isNull(value)) {
						this.singular = value;
					} else {
						NullValueReporter.recordNull(fieldRef,"Singular field",super.getClass().getSimpleName());
					}
					break;
				case 5:
					if(!NullValueReporter.isNull(value)) {
						plural = value;
					} else {
						NullValueReporter.recordNull(fieldRef,"Plural field",super.getClass().getSimpleName());
					}
					break;
				default:
					break;
			}
		} catch(UnitItemException e) {
				// error ignore
		}
	}

	/**
	 * Clones the object
	 * @return Object
	 */
	public Object clone() {
		try {
			// Passes total as the factor, since getFactor and setFactor map onto the superclass
			// total.
			return new UnitItem(super.name,super.description,super.total,super.sequenceNo,singular,plural);
		} catch(UnitItemException e) {
			return null;
		}
	}

	public double getFactor() {
		return getTotal();
	}

	public void setFactor(double factor) {
		try {
			setTotal(factor);
		} catch(UnitItemException e) {
			// error ignore
		}
	}

	public String getSingular() {
		return singular;
	}

	public void setSingular(String singular) {
		try {
			// A null keeps the old value, shows a message and prints a stack trace without
			// throwing, so a null given to the constructor leaves singular null.
			if(singular != null) {
				this.singular = singular;
			} else {
				NullValueReporter.showMessage("Unit Singular field cannot be empty");
				new Exception().printStackTrace();
			}
		} catch(UnitItemException e) {
			// error ignore
		}
	}

	public String getPlural() {
		return plural;
	}

	public void setPlural(String plural) {
		if(plural != null) {
			this.plural = plural;
		} else {
			NullValueReporter.showMessage("Unit Plural field cannot be empty");
			new Exception().printStackTrace();
		}
	}
}
