package com.hcl.rtistic.art;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Choice;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.ConnectorEnd;
import com.hcl.rtistic.art.artlang.Effect;
import com.hcl.rtistic.art.artlang.EntryAction;
import com.hcl.rtistic.art.artlang.EntryPoint;
import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.EventDirection;
import com.hcl.rtistic.art.artlang.ExcludedState;
import com.hcl.rtistic.art.artlang.ExcludedTransition;
import com.hcl.rtistic.art.artlang.ExitAction;
import com.hcl.rtistic.art.artlang.ExitPoint;
import com.hcl.rtistic.art.artlang.Guard;
import com.hcl.rtistic.art.artlang.InitialTransition;
import com.hcl.rtistic.art.artlang.Junction;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.NonTriggeredTransition;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.StateMachine;
import com.hcl.rtistic.art.artlang.TopStateMachine;
import com.hcl.rtistic.art.artlang.TriggerOperation;
import com.hcl.rtistic.art.artlang.TriggeredTransition;
import com.hcl.rtistic.art.message.LogFileManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.Keyword;
import org.eclipse.xtext.linking.lazy.LazyLinkingResource;
import org.eclipse.xtext.linking.lazy.LazyURIEncoder;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.parser.IParseResult;
import org.eclipse.xtext.resource.EObjectAtOffsetHelper;
import org.eclipse.xtext.resource.ILocationInFileProvider;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.ITextRegion;
import org.eclipse.xtext.util.ITextRegionWithLineInformation;
import org.eclipse.xtext.util.LineAndColumn;
import org.eclipse.xtext.util.Triple;

/**
 * A container for various utility functions
 *
 */
public class AllRTMiscUtils {

	/**
	 * Location where a JSON type file is kept
	 */
	public enum JSONTypeLocation {
		PROJECT_FOLDER,
		TARGET_FOLDER
	}

	/**
	 * This method finds the name of a reference based on the symbolic name in the lazy linking fragment,
	 * or {@code ""} if this is not possible
	 *
	 * @param context context object
	 * @param referenced referenced object, if bound yet
	 *
	 * @return name of the reference target
	 *
	 * @see {@link NamedElement#getName()}
	 */
	public static String getNameFromReference(EObject context, NamedElement referenced)  {
		if(context == null || referenced == null)  {
			// we have no model ?!?
			return "";
		} else if(referenced.eIsProxy())  {
			// An unresolved proxy has no name of its own, so the name is read from the reference
			// text instead.
			return getNameFromUnboundReference(context, referenced);
		} else {
			return referenced.getName();
		}
	}

	/**
	 * Version of {@link #getNameFromReference(EObject, NamedElement)} which works
	 * on a proxy, i.e., a reference that is not yet resolved to a target
	 *
	 * @param context context object whose resource holds the reference
	 * @param referenced referenced object (a proxy)
	 *
	 * @return name of the reference target
	 */
	public static String getNameFromUnboundReference(EObject context, Object referenced)  {
		// referenced must be an EObject proxy, or the cast fails.
		URI proxyURI = ((InternalEObject) referenced).eProxyURI();
		Resource resource = context.eResource();
		String uriFragment = proxyURI.fragment();

		if (resource instanceof LazyLinkingResource) {
			LazyLinkingResource llResource = (LazyLinkingResource) resource;
			LazyURIEncoder encoder = llResource.getEncoder();

			// A cross-link fragment is decoded back to its parse node, so the name is the text
			// exactly as written in the source.
			if (encoder.isCrossLinkFragment(llResource, uriFragment)) {
				@SuppressWarnings("unchecked")
				Triple<EObject, EReference, INode> refData =
						encoder.decode(resource, uriFragment);
				return refData.getThird().getText();
			} else {
				// Any other fragment is used as the name, without a leading "::".
				if(uriFragment.startsWith("::")) {
					return uriFragment.substring(2);
				} else {
					return uriFragment;
				}
			}
		} else {
			// Without a lazy linking resource there is no way to recover the written name.
			return "";
		}
	}

	/**
	 * Create a phrase indicating the count and the noun that was passed in
	 * as the second parameter. If the number is one, then the noun will be
	 * used in singular form, otherwise it will be used in plural form.
	 *
	 * @param count the number
	 * @param noun the noun
	 * @param appendToBeVerb include the appropriate form of the "to be" verb
	 * @return the phrase that was created
	 */
	public static String nounCount(int count, String noun, boolean appendToBeVerb) {
		// Every count other than 1, including 0 and negatives, takes the plural: "0 ports are".
		if(count == 1)  {
			return "1 "+noun+(appendToBeVerb?" is":"");
		} else {
			String pluralized = pluralize(noun);
			return count+" "+pluralized+(appendToBeVerb?" are":"");
		}
	}

	/**
	 * Makes the provided noun string plural
	 *
	 * @param noun noun string
	 *
	 * @return plural version of the noun
	 */
	public static String pluralize(String noun)  {
			String pluralized;
			// Examples: "class" gives "classes", "box" gives "boxes", "entry" gives "entries",
			// "port" gives "ports".
			if(noun.endsWith("s")
				|| noun.endsWith("sh")
				|| noun.endsWith("ch")
				|| noun.endsWith("x")) {
				pluralized = noun+"es";
			} else if(noun.endsWith("y")) {
				pluralized = noun.substring(0, noun.length()-1)+"ies";
			} else {
				pluralized = noun+"s";
			}
			return pluralized;
	}

	/**
	 * Returns the nominal phrase with the correct indefinite article
	 * (for an English noun phrase, account must be taken of the vowels)
	 *
	 * @param name name
	 *
	 * @return nominal phrase
	 */
	public static String addArticle(String name)  {
		if(name == null)  {
			return "";
		} else {
			// The vowel test ignores case and yields a capitalized article: "event" gives "An
			// event".
			if(name.matches("(?i)^[aeiou].*"))  {
				// vowels
				return "An "+name;
			} else {
				return "A "+name;
			}
		}
	}

	/**
	 * Adds an element to a set if it is not {@code null}
	 *
	 * @param set target set
	 * @param element element
	 * @return true if element was added
	 */
	public static<T> boolean addIfNotNull(Set<T> set, T element)  {
		if(element == null)  {
			return false;
		} else {
			// Also false when the set already held the element.
			return set.add(element);
		}
	}

	/**
	 * Returns a textual description of what kind of model element it is, using an indefinite article
	 * when requested
	 *
	 * @param obj object
	 * @param wantIndefArticle true if indefinite article ({@code a}/{@code an}) is wanted at the beginning
	 *
	 * @return textual description of what kind of model element it is
	 */
	public static String getKindDescription(EObject obj, boolean wantIndefArticle)  {
		// The first matching branch wins, so a type has to be tested before any of its supertypes
		// to get its own wording.
		String result = wantIndefArticle?"a ":"";
		if(obj instanceof com.hcl.rtistic.art.artlang.Package)  {
			if(wantIndefArticle)  {
				// "an" replaces the default "a " for kinds that start with a vowel sound.
				result = "an ";
			}
			result += ".art file";
		} else if(obj instanceof NestedStateMachine) {
			result += "nested state machine";
		} else if(obj instanceof StateMachine) {
			result += "state machine";
		} else if(obj instanceof InitialTransition) {
			result += "initial transition";
		} else if(obj instanceof TriggeredTransition) {
			result += "triggered transition";
		} else if(obj instanceof ExcludedTransition) {
			result += "excluded transition";
		} else if(obj instanceof NonTriggeredTransition) {
			result += "transition";
		} else if(obj instanceof TriggerOperation) {
			result += "trigger operation";
		} else if(obj instanceof Choice) {
			result += "choice";
		} else if(obj instanceof Junction) {
			result += "junction";
		} else if(obj instanceof ExcludedState) {
			result += "excluded state";
		} else if(obj instanceof EntryPoint) {
			if(wantIndefArticle)   {
				result = "an ";
			}
			result += "entry point";
		} else if(obj instanceof ExitPoint) {
			if(wantIndefArticle)   {
				result = "an ";
			}
			result += "exit point";
		} else if(obj instanceof Event) {
			if(wantIndefArticle)   {
				result = "an ";
			}
			final Event event = (Event)obj;
			// "an" fits both "in-event" and "out-event".
			result += event.getDirection().equals(EventDirection.IN)?"in-event":"out-event";
		} else if(obj != null)  {
			// fallback for all other model elements
			result += obj.eClass().getName().toLowerCase();
		} else {
			// no object given
			result += "<null object>";
		}
		return result;
	}

	/**
	 * Returns a textual description of what kind of model element it is, without
	 * an article
	 *
	 * @param obj object
	 * @return description
	 **/
	public static String getKindDescription(EObject obj)  {
		return getKindDescription(obj,false);
	}

	/**
	 * Returns a textual description of the element kind, followed by
	 * the element name if it has one
	 *
	 * @param obj object
	 * @param capitalize true if the first letter should be upper case
	 * @return description
	 **/
	public static String getElementDescription(EObject obj, boolean capitalize)  {
		// Only the kind is capitalized, never the name. For example "State 'Idle'".
		String desc = getKindDescription(obj,false);
		if(capitalize)  {
			desc = desc.substring(0,1).toUpperCase() + desc.substring(1);
		}
		if(obj instanceof NamedElement && ((NamedElement) obj).getName() != null)  {
			desc = desc+" '"+((NamedElement) obj).getName()+"'";
		}
		return desc;
	}

	/**
	 * Returns a textual description of the element kind, followed by
	 * the element name if it has one
	 *
	 * @param obj object
	 * @return description
	 **/
	public static String getElementDescription(EObject obj)  {
		return getElementDescription(obj, false);
	}

	/**
	 * This method searches siblings in the container of {@code cs} and if it
	 * finds another {@link CodeSnippet} that is named the same way, it returns
	 * the order position of {@code cs} among the code snippets with that name.
	 * Otherwise it returns {@code -1}.
	 *
	 * @param cs code snippet to look up within its container
	 * @return 0-based order position among same-named snippets if there are duplicates, {@code -1} otherwise
	 */
	private static int getDuplicateNameIndex(CodeSnippet cs) {
		// not sure if this does any good here, so better safe than sorry
		if(!(cs instanceof CodeSnippet))  {
			return -1;
		}

		EObject container = cs.eContainer();
		if(container == null)  {
			return -1;
		} else {
			final Iterator<EObject> containedElem = container.eContents().iterator();

			int sameNameMatches = 0;
			int objPosition = -1;
			while(containedElem.hasNext()) {
				final EObject sibling = containedElem.next();
				if(sibling instanceof CodeSnippet) {
					final String sibName = ((CodeSnippet) sibling).getName();
					if(cs.getName().equals(sibName))  {
						if(sibling == cs)  {
							// Positions count only siblings with the same name, in containment
							// order. For snippets named x, y, x, x, the third sibling gets 1.
							objPosition = sameNameMatches; // position among same-named snippets
						}
						sameNameMatches++;
						// An index is returned only once the name is seen at least twice and cs
						// has been passed. A snippet whose name is unique gets -1, so its
						// qualified name carries no suffix.
						if(sameNameMatches > 1)  {
							if(objPosition >= 0) {
								// a duplicate name exists
								return objPosition;
							}
							// else: too early to tell...
						}
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Creates a fully qualified name for a provided element. This name provides
	 * information about the levels and element types in the hierarchy,
	 * not just their plain name, which enables accurate identification.
	 * The format of this identifier is such that it should be fairly easy to
	 * search for as well.
	 *
	 * @param obj object
	 *
	 * @return name
	 */
	public static String getFullyQualifiedName(EObject obj)  {
		// Built from the element upward, each segment inserted at the front. An unnamed element of
		// class X at index 2, inside state S of capsule C, gives "::C::S::<X_2>".
		final StringBuilder qName = new StringBuilder();

		while(obj != null)  {
			if(qName.length() > 0)  {
				// The separator is added before the Package check. When the chain reaches a
				// Package, the result therefore starts with "::" and the package name is left out.
				qName.insert(0,"::");
			}

			if (obj instanceof com.hcl.rtistic.art.artlang.Package) {
				break;
			} else {
				final String name = (obj instanceof NamedElement)?
						((NamedElement) obj).getName():null;
				if(name == null || name.isEmpty())  {
					boolean nameAdded = false;

					if(obj.eContainingFeature().isMany())  {
						// if it is in a multiplicity-many relation, use the
						// index in the list
						final EObject cont = obj.eContainer();
						if(cont != null) {
							final EList<EObject> contents = obj.eContainer().eContents();

							if(contents != null && !contents.isEmpty()) {
								nameAdded = true;

								// The index comes from all of the container's contents, across
								// every containment feature, not only the list that holds obj.
								qName.insert(0,"<"+obj.eClass().getName()+"_"+contents.indexOf(obj)+">");
							}
						}
					} else if(obj instanceof ConnectorEnd) {
						// for connector ends, the class alone is not enough
						// to address one of them, so index 1 and 2 is used
						final EStructuralFeature sf = obj.eContainingFeature();
						// Connector ends sit in single-valued features, so the feature tells which
						// end this is. Any other unnamed single-valued child falls through to a
						// bare class-name segment.
						if(sf == ArtlangPackage.eINSTANCE.getConnector_End1()) {
							nameAdded = true;
							qName.insert(0,"<"+obj.eClass().getName()+"_1>");
						} else if(sf == ArtlangPackage.eINSTANCE.getConnector_End2()) {
							nameAdded = true;
							qName.insert(0,"<"+obj.eClass().getName()+"_2>");
						}
					}

					if(!nameAdded)  {
						// Hmm... an unnamed element? That's no good!
						qName.insert(0,"<"+obj.eClass().getName()+">");
					}
				} else {
					// named -> full accuracy is given
					int dupIndex = (obj instanceof CodeSnippet)?
							getDuplicateNameIndex((CodeSnippet)obj):-1;
					if(dupIndex >= 0) {
						// A duplicated code snippet name is disambiguated by its order among
						// same-named siblings, for example "onEntry<1>".
						qName.insert(0,name+"<"+dupIndex+">");
					} else {
						qName.insert(0,name);
					}
				}
			}
			obj = obj.eContainer();
		}

		return qName.toString();
	}



	/**
	 * Retrieves the qualified name of the state that is the very natural parent of
	 * the selected object. This does not always go up 1 level: for the root states
	 * for transitions, we do have the state machine as the parent by the artlang
	 * object hierarchy.
	 *
	 * @param eObject object in question
	 * @param buffer string builder object
	 * @param includeStateMachineName name is included only if true
	 */
	private static void getQualifiedStateName(EObject eObject, StringBuilder buffer, boolean includeStateMachineName) {
		if(eObject == null)  {
			// top of the containment hierarchy reached
			return;
		} else if(eObject instanceof TopStateMachine) {
			if(includeStateMachineName) {
				// Only with includeStateMachineName does the result start with "State Machine",
				// for example "State Machine::A::B".
				buffer.append("State Machine");
			}
			return;
		} else {
			// The recursion climbs first and appends on the way back, so outer states come first.
			// A transition inside state B inside state A gives "A::B". Anything above the
			// TopStateMachine is not included.
			getQualifiedStateName(eObject.eContainer(), buffer, includeStateMachineName);
			if(eObject instanceof State) {
				if(buffer.length() != 0)
					buffer.append("::");
				buffer.append(((State)eObject).getName());
			}
		}
	}

	/**
	 * Retrieves the qualified name of the state that is the very natural parent of
	 * the selected object. This does not always go up 1 level: for the root states
	 * for transitions, we do have the state machine as the parent by the artlang
	 * object hierarchy.
	 *
	 * @param eObject object in question
	 *
	 * @return name
	 */
	public static String getQualifiedStateName(EObject eObject) {
		final StringBuilder buffer = new StringBuilder(); // this is our buffer which we use while traversing
		getQualifiedStateName(eObject, buffer, false);
		return buffer.toString();
	}

	/**
	 * Retrieves an URI making this uniquely identifiable by reference
	 *
	 * @param obj object for which the URI is needed
	 *
	 * @return URI
	 */
	public static String getElementURI(EObject obj)  {
		if(obj == null)  {
			return null;
		}

		Resource resource = obj.eResource();

		if(resource == null)  {
			return null;
		}

		final String fqn = getFullyQualifiedName(obj);
		// Form is resource URI, then "#", then the fully qualified name. Returns null for an
		// element not in a resource.
		return resource.getURI().toString()+"#"+fqn;
	}

	/**
	 * Figure out the file URI from the element URI
	 *
	 * @param elementURI element URI
	 * @return file URI, or null
	 */
	public static String getFileURIFromElementURI(String elementURI) {
		// Everything before the last '#' is kept.
		final int hashIndex = elementURI.lastIndexOf("#");
		if (hashIndex == -1) {
			return null;
		} else {
			return elementURI.substring(0,hashIndex);
		}
	}

	/**
	 * Data structure to carry both the fully-qualified name (FQN) and
	 * URI for an element
	 */
	public static class ElementURIandFQN {
		/**
		 * fqn is fully qualified name
		 */
		public String fqn;

		/**
		 * uri is URI for the element (Fully-qualified URI including file reference)
		 */
		public String uri;

		public ElementURIandFQN(NamedElement ne) {
			fqn = getFullyQualifiedName(ne);
			// uri is null when ne is not in a resource.
			uri = getElementURI(ne);
		}
	}

	/**
	 * Check whether the parameter passed in is already a URI or just a plain
	 * path name, and return appropriately.
	 *
	 * @param fileURI
	 * @return path of the file
	 */
	public static Path getPathFromFileURIString(String fileURI) {

		if (fileURI.startsWith("file:")) {
			// A "file:" string is parsed as a URI so escapes such as %20 are decoded. Anything
			// else is taken as a plain path.
			return Path.of(java.net.URI.create(fileURI));
		} else {
			return Path.of(fileURI);
		}
	}

	/**
	 * Convert path into string format that is suitable for URI format
	 * (mainly making sure that the path separator at the end is not
	 * there)
	 *
	 * @param path
	 * @return string format URI of the path, ready to be used with "file" syntax
	 */
	public static String toCodeURIString(Path path) {
		final String uriString = path.toUri().toString();

		if (uriString.endsWith("/")) {
			return uriString.substring(0, uriString.length()-1);
		}

		return uriString;
	}

	/**
	 * Given a path, returns all .art files found in this path (and its
	 * subdirectories)
	 *
	 * @param basePath
	 * @return sorted list of .art file URIs, or an empty list on I/O error
	 */
	public static List<URI> getArtFilesInPath(Path basePath) {
		try {
			// try-with-resources closes the Files.walk stream, which holds open directory handles.
			try (Stream<URI> artFiles = Files.walk(basePath)
					.filter(path -> Files.isRegularFile(path))
					.sorted()
					.map(file -> URI.createURI(file.toUri().toString()))
					.filter(file -> "art".equals(file.fileExtension()))) {
				return artFiles.collect(Collectors.toList());
			}
		} catch (IOException e) {
			LogFileManager.getInstance().printError(e);
			// On I/O failure an empty list is returned, so callers cannot tell "no files" from
			// "walk failed".
			return new ArrayList<>(); 
		}
	}

	/**
	 * Data structure to carry path and position of the selected element
	 */
	public static class TextualPosition {
		/**
		 * file containing the element
		 */
		public String fileURI;

		/**
		 * line in file (1-based)
		 */
		public int line;

		/**
		 * column offset in line (1-based)
		 */
		public int column;

		public TextualPosition(String fileURI, int line, int column) {
			this.fileURI = fileURI;
			this.line = line;
			this.column = column;
		}
	}

	/**
	 * Get position as a useful string format
	 * 
	 * @param element object for which position is needed
	 * @return positional info as a {@link String}
	 */
	public static String getTextualPositionFromElementAsString(EObject element) {
		final TextualPosition textualPosition = getTextualPositionFromElement(element);
		return textualPosition != null ? 
				textualPosition.fileURI+":"+textualPosition.line+":"+textualPosition.column
				: null;
	}
	/**
	 * Get position as an object if needed in structured format
	 *
	 * @param element object for which position is needed
	 * @return positional info as a {@link TextualPosition} object
	 */ 
	public static TextualPosition getTextualPositionFromElement(EObject element) {
		if (element == null) {
			return null;
		}

		final INode parserNode = NodeModelUtils.getNode(element);
		if (parserNode == null) {
			return null;
		}

		final ITextRegionWithLineInformation nodeRegion = parserNode.getTextRegionWithLineInformation();
		final int offset = nodeRegion.getOffset();
		// Line and column belong to the start of the element's node and are 1-based, as
		// TextualPosition documents.
		final LineAndColumn lineAndColumn = NodeModelUtils.getLineAndColumn(parserNode, offset);

		// The file is given as a forward-slash path, not a URI.
		final String artFilePath = AllRTMiscUtils.fileStringForAuthorityURI(element.eResource().getURI());

		return new TextualPosition(artFilePath,lineAndColumn.getLine(),lineAndColumn.getColumn());
	}

	/**
	 * Finds the offset in the textual syntax for a specific keyword 
	 * 
	 * @param element artlang object
	 * @param keyword keyword to be found
	 * 
	 * @return offset of keyword, or -1 when not found
	 */
	public static int getOffsetForKeywordInSyntax(EObject element,String keyword) {
		final INode node = NodeModelUtils.getNode(element);
		if (!(node instanceof ICompositeNode)) {
			return -1;
		}

		// Only direct children of the element's node are searched, and the first matching keyword
		// wins.
		final Iterator<INode> children = ((ICompositeNode)node).getChildren().iterator();

		while (children.hasNext()) {
			INode child = children.next();
			EObject grammarElement = child.getGrammarElement();
			if (grammarElement instanceof Keyword) {
				Keyword kw = (Keyword)grammarElement;
				if (keyword.equals(kw.getValue())) {
					return child.getOffset();
				}
			}
		}

		return -1;
	}

	/**
	 * Finds the offset in the textual syntax where the next element can be
	 * inserted after a newline
	 * 
	 * @param element artlang object
	 *
	 * @return offset of where the indent begins, or -1 when not found
	 */
	public static int getOffsetForNewlineInSyntax(EObject element) {
		final INode node = NodeModelUtils.getNode(element);
		if (!(node instanceof ICompositeNode)) {
			return -1;
		}

		// Leading children that are only whitespace are skipped. The first child with content
		// marks the start of the construct, and a newline inside that child is not counted.
		boolean foundNonWhitespace = false;
		for (INode child : ((ICompositeNode)node).getChildren()) {
			final String text = child.getText();
			final boolean allWhitespace = text.trim().length() == 0;
			if (!foundNonWhitespace && !allWhitespace) {
				foundNonWhitespace = true;  
			} else if (foundNonWhitespace && text.contains("\n")) {
				for (int i = 0; i < text.length(); i++) {
					if (!Character.isWhitespace(text.charAt(i))) {
						return child.getOffset() - i;
					}
				}
				return child.getOffset();
			}
		}

		// -1 also when no child after the first non-blank one contains a newline.
		return -1;
	}

	/**
	 * Finds the element at a given position, map it to an artlang elements
	 * where possible, and return that element
	 *
	 * @param position offset of the position of interest
	 * @param resource source code structure
	 * @param eObjectAtOffsetHelper Helper to get ArtLang objects from an EMF resource and an offset
	 *
	 * @return artlang object at the position (or preferred ancestor thereof), otherwise null
	 */
	public static EObject getArtElementFromPosition(int position, XtextResource resource,
			EObjectAtOffsetHelper eObjectAtOffsetHelper) {
		// A negative offset never maps to an element.
		if (position < 0) {
			return null;
		}

		final IParseResult parseResult = resource.getParseResult();
		if (parseResult != null) {
			// Preferred treatement of certain keywords, like semicolon,
			// that are at the tail of certain constructs, rather than the
			// beginning of other ones where they are placed after the keyword
			final ILeafNode leaf = NodeModelUtils.findLeafNodeAtOffset(
					parseResult.getRootNode(), position);
			EObject eObject;

			if (leaf != null && leaf.getGrammarElement() instanceof Keyword) {
				final String keywordValue = ((Keyword)leaf.getGrammarElement()).getValue();

				// The caret is on a trailing separator, so it belongs to the construct just before
				// it. Looking one character back finds that construct.
				if (";".equals(keywordValue) || ",".equals(keywordValue)) {
					// If we are at the semicolon at the end of various constructs, we
					// want the previous element. So, we subtract 1 from the offset
					// for a point in that region.
					eObject = eObjectAtOffsetHelper.resolveContainedElementAt(resource, position - 1);
					// Other elements found one character back are not used. The lookup falls
					// through to the caret position itself.
					if (eObject instanceof State || eObject instanceof Junction
							|| eObject instanceof Choice || eObject instanceof EntryPoint
							|| eObject instanceof ExitPoint) {
						return eObject;
					}
				} else if ("{".equals(keywordValue)) {
					// If we are at a curly brace keyword, we subtract 1 from the
					// offset to get the start of a state element
					eObject = eObjectAtOffsetHelper.resolveContainedElementAt(resource, position - 1);
					if (eObject instanceof State) {
						return eObject;
					}
				}
			}
		}

		// If the above conditions do not hold true, the strategy
		// is to just find the proper artlang element at the position
		return eObjectAtOffsetHelper.resolveContainedElementAt(resource, position);
	}

	/**
	 * Extracts a code snippet string, if possible
	 *
	 * @param obj object reference
	 *
	 * @return string
	 */
	public static String getCodeSnippetContents(EObject obj)  {
		if(obj instanceof CodeSnippet) {
			return ((CodeSnippet)obj).getCode();
		} else if(obj instanceof Effect) {
			return ((Effect)obj).getCode();
		} else if(obj instanceof Guard)  {
			return ((Guard)obj).getCode();
		} else if(obj instanceof EntryAction) {
			return ((EntryAction)obj).getCode();
		} else if(obj instanceof ExitAction) {
			return ((ExitAction)obj).getCode();
		} else {
			// otherwise we do not know where the code snippet would be...
			return null;
		}
	}

	/**
	 * Extracts the text region for a code snippet, if possible.
	 *
	 * @param obj object reference
	 * @param locationInFileProvider provider for location in the text
	 *
	 * @return location of the snippet, or null if the obj parameter doesn't refer to one of the
	 * types of objects that contain code snippets
	 */
	public static ITextRegion getCodeSnippetTextRegion(EObject obj, ILocationInFileProvider locationInFileProvider) {
		ITextRegion regCode = null;

		if(obj instanceof CodeSnippet) {
			// A code snippet gives only the region of its code feature. The other kinds give the
			// full region of the whole element.
			regCode = locationInFileProvider.getFullTextRegion(obj,
					ArtlangPackage.Literals.CODE_SNIPPET__CODE,0);
		} else if(obj instanceof Effect || obj instanceof Guard ||
				  obj instanceof EntryAction || obj instanceof ExitAction) {
			regCode = locationInFileProvider.getFullTextRegion(obj);
		}

		return regCode;
	}

	/**
	 * Some file paths have backslashes because they use old Windows path format.
	 * However, this short and simple function replaces them with forward slashes,
	 * which are proper in pretty much every way that we are working.
	 *
	 * @param text text
	 *
		 * @return string in forward slash notation
		 */
		public static String toForwardSlashes(String text)  {
			// Replaces every backslash, not only path separators.
			return text.replace("\\", "/");
		}

	/**
	 * Wraps up URI into a string filename
	 *
	 * @param uri file URI
	 *
	 * @return string
	 */
	public static String fileStringForAuthorityURI(URI uri)  {
		// The EMF URI goes through java.net.URI into a file-system Path, so it must use a scheme
		// that Path supports, such as file.
		final Path path = Paths.get(java.net.URI.create(uri.toString()));

		return AllRTMiscUtils.toForwardSlashes(path.toString());
	}

	public static String getQualifiedNameWithinRootContainer(NamedElement element) {
		// Code snippets get null here, since no class name is passed.
		return getQualifiedNameWithinRootContainer(element, null);
	}

	/**
	 * This returns the FQN for an element excluding the capsule/class elements in
	 * the hierarchy.
	 *
	 * @param element
	 * @param className name returned for code snippets
	 *
	 * @return relative name (major elements omitted)
	 */
	public static String getQualifiedNameWithinRootContainer(NamedElement element, String className) {
		if (element == null) {
			return null;
		}

		// we don't prepend relative names within Capsules and Classes
		if (element instanceof Capsule ||
			element instanceof com.hcl.rtistic.art.artlang.Class ||
			element instanceof Protocol ||
			element instanceof Port) {
				return element.getName();
		}

		// code snippets are named by the given class name
		if (element instanceof CodeSnippet) {
			// A code snippet is named by className. Through the one-argument overload that is
			// null.
			return className;
		}

		String hierarchyString = element.getName();
		EObject container = element.eContainer();

		while (container != null) {
			if (container instanceof Capsule || container instanceof com.hcl.rtistic.art.artlang.Class) {
				// Don't include capsule/class name in hierarchy
				break;
			}
			// Only State ancestors add a segment, and the walk stops at the first Capsule or
			// Class. A state Idle inside state Active gives "Active::Idle".
			if (container instanceof State) {
				hierarchyString = ((NamedElement) container).getName() + "::" + hierarchyString;
			}
			container = container.eContainer();
			if (container == null) {
				break;
			}
		}
		return hierarchyString;
	}

	/**
	 * This returns the qualified name of the initial state containing the given
	 * element, excluding the capsule/class elements in the hierarchy.
	 *
	 * @param element
	 *
	 * @return relative name (major elements omitted)
	 */
	public static String getQualifiedIntialStateNameWithinRootContainer(NamedElement element) {
		if (element == null) {
			return null;
		}

		// The element's own name is never used. An element inside state Active gives
		// "Active::initial-state", and one directly under a capsule gives "initial-state".
		String hierarchyString = "initial-state";
		EObject container = element.eContainer();

		while (container != null) {
			if (container instanceof Capsule || container instanceof com.hcl.rtistic.art.artlang.Class) {
				// Don't include capsule/class name in hierarchy
				break;
			}
			if (container instanceof State) {
				hierarchyString = ((NamedElement) container).getName() + "::" + hierarchyString;
			}
			container = container.eContainer();
			if (container == null) {
				break;
			}
		}
		return hierarchyString;
	}

	/**
	 * Finds the URI string from a plain string filename
	 *
	 * @param filePath file name
	 * @return URI string
	 */
	public static String getFileURIStringFromStringFile(String filePath) {
		File file = new File(filePath);
		// A relative path is resolved against the working directory. An existing directory gets a
		// trailing "/".
		return file.toURI().toString();
	}
}
