/*
 * Validates direct label edits: an empty label yields a warning rather than an error, and any
 * label of one or more characters, even one made only of spaces, passes.
 */
package com.hcl.rtistic.art.glsp.features.directediting;

import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.server.features.directediting.LabelEditValidator;
import org.eclipse.glsp.server.features.directediting.ValidationStatus;

public class ArtLabelEdit implements LabelEditValidator {

   @Override
   public ValidationStatus validate(final String label, final GModelElement element) {
      if (label.length() < 1) {
         return ValidationStatus.warning("Name must not be empty");
      }
      return ValidationStatus.ok();
   }

}
