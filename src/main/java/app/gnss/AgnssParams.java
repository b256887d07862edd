/*
 * Holds one field, positionType, preset to "AGNSS" and tagged with c_2 under the name "type".
 */
package app.gnss;

import h6.c_2;

public final class AgnssParams {
    @c_2("type") private String positionType = "AGNSS";
}
