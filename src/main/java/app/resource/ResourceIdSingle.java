/*
 * A single int identifier constant with no behaviour; instances carry no state.
 */
package app.resource;

public final class ResourceIdSingle
{
  public static final int resourceId = 2131230947;

  public ResourceIdSingle()
  {
  }
}
