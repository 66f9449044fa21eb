/*
 * A fringe enabled from creation that holds a float rate and an optional UnitItem detail;
 * toXmlFragment writes it marked fl='yes', and setField fills it by index, looking the detail up
 * by name in the ProjectData it is given.
 */
package unnamed;

import java.io.Serializable;

public class RateItem extends Fringe implements Serializable{

    private float rate;
    private UnitItem detail = null;

    public RateItem(){
        super.setEnabled(true) ;
    }

    public RateItem( String oldId, String name, double quantity, String unit, double unitPrice, float rate, UnitItem detl, int categoryIdx, int sortOrderIdx){
        super(  oldId, name, quantity, unit, unitPrice, categoryIdx, sortOrderIdx) ;
        this.rate = rate;
        this.detail = detl;
        super.setEnabled(true) ;
    }

    public float getRate(){
        return this.rate ;
    }

    public void setRate(float rate){
        try{
            this.rate = rate;
        }catch (FieldAccessException2 e ) {
            return;
         }

    }

    public UnitItem getDetail(){
        return this.detail;
    }

    public void setDetail(UnitItem item){
        try{
            this.detail = item ;
        }catch (FieldAccessException2 e ) {
            return;
         }

    }

     @Override
     public String toXmlFragment(){

        StringBuffer xml = new StringBuffer() ;
        String myXml = super.toXmlFragment();
        xml.append("<li fl='yes'>") ;
        if( myXml != null)  xml.append(myXml) ;
        // Only a non-zero rate is written: 0.5 gives <h>0.5</h>, while 0 adds no h element.
        if( this.rate != 0 ) xml.append( "<h>" + this.rate + "</h>") ;
        // The detail is written only by its escaped name, which setField index 8 looks up again
        // through findUnit.
        if( this.detail != null ) xml.append( "<i>" + WorkBook.escapeXml(this.detail.getName()) + "</i>") ;

        xml.append("</li>") ;
        return xml.toString() ;
    }


    public void setField( int field,  String fieldData, ProjectData laborList ){
        try{

        // Indices 0 to 6 and 46 go to Fringe, 7 is the rate and 8 the detail; any other index
        // changes nothing.
        switch( field){
        // Common fields
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 46:
                 super.setFieldValue( field, fieldData);
                 break ;
            case 7:
                if(NullValueReporter.isNull(fieldData))NullValueReporter.recordNull(field , "Rate", super.getClass().getSimpleName() ); else    this.rate = Float.parseFloat(fieldData);
                break;
            case 8:
                // Null or blank text keeps the current detail; any other text replaces it with
                // whatever findUnit returns for that name.
                if( fieldData != null && fieldData.trim().length()> 0 )this.detail = laborList.findUnit( fieldData );
                break ;
         }
      }catch (FieldAccessException2 e ) {
            return;
         }

    }

    }
