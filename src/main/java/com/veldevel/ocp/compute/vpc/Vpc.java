/*
 * A network's id and name, with Lombok accessors and both constructors.
 */
package com.veldevel.ocp.compute.vpc;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Vpc {
    private Long id;
    private String name;
}
