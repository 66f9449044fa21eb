/*
 * Callback interface that is handed the SectionContainer that changed.
 */
package unnamed;

public interface DetailListener  {
  public void onChange(SectionContainer section);
}
