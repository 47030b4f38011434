package com.hcl.rtistic.cpp.classdiagram;

import com.hcl.rtistic.cpp.ICppClassInfo;
import com.hcl.rtistic.cpp.utils.CppASTUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;

public class CPPClassDiagramInfo implements ICppClassInfo {
    /**
     * Represents the type of relationship between a subject class and its members.
     */
    public enum RelationshipType {
        ASSOCIATION,   // Unidirectional navigability (or non-owning)
        COMPOSITION;   // Strong ownership (whole-part)

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    public class IClassMember {
        private String accessSpecifier;
        protected int memberLength;      // length of the member in the file
        protected int memberOffset;      // offset of the start of the member in the file
        protected String memberType;     // type of the member
        private boolean isConst;

        public int getMemberLength() {
            return memberLength;
        }

        public void setMemberLength(int memberLength) {
            this.memberLength = memberLength;
        }

        public int getMemberOffset() {
            return memberOffset;
        }

        public void setMemberOffset(int memberOffset) {
            this.memberOffset = memberOffset;
        }

        public String getMemberType() {
            return memberType;
        }

        public void setMemberType(String memberType) {
            this.memberType = memberType;
        }

        public boolean isConst() {
            return isConst;
        }

        public void setConst(boolean aConst) {
            isConst = aConst;
        }

        public String getAccessSpecifier() {
            return accessSpecifier;
        }

        public void setAccessSpecifier(String AccessSpecifier) {
            accessSpecifier = AccessSpecifier;
        }

    }
    /**
     * Wraps a single member relationship (variable) in the subject class.
     */
    public class MemberInfo extends IClassMember {
        private RelationshipType relationshipType;
        private String memberName;
        private String declaration;
        private boolean isSelfReference = false;

        public MemberInfo(RelationshipType relationshipType, String memberName) {
            super();
            this.relationshipType = relationshipType;
            this.memberName = memberName;
            realtionMap.put(memberName, this);
        }

        public RelationshipType getRelationshipType() {
            return relationshipType;
        }

        public void setRelationshipType(RelationshipType relationshipType) {
            this.relationshipType = relationshipType;
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public String getDeclaration() {
            return declaration;
        }

        public void setDeclaration(String declaration) {
            this.declaration = declaration;
        }

        public boolean isSelfReference() {
            return isSelfReference;
        }

        public void setIsSelfReference(boolean isSelfReference) {
            this.isSelfReference = isSelfReference;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            MemberInfo other = (MemberInfo) obj;
            // Two MemberInfo objects are considered equal if they reference the same member variable.
            return memberName != null && memberName.equals(other.memberName);
        }

        @Override
        public int hashCode() {
            return memberName != null ? memberName.hashCode() : 0;
        }
    }

    public class MemberFunctionInfo extends IClassMember {
        private String functionName;
        private String signature;
        private String declaration;

        public MemberFunctionInfo(String functionName){
            this(functionName, null, null);
        }

        public MemberFunctionInfo(String functionName, String functionRef){
            this(functionName, functionRef, null);
        }

        public MemberFunctionInfo(String functionName, String functionRef, String declaration){
            super();
            
            // Extract only the function name, excluding the signature
            String funcName = functionRef;
            String sig = "()"; // Default empty signature

            // Find the position of the opening parenthesis indicating function arguments
            int openParenIndex = functionName.indexOf('(');
            int closeParenIndex = functionName.lastIndexOf(')');

            if (funcName == null || funcName.isEmpty()) {
                // If funcName is not provided, fall back to the whole declaration
                funcName = functionName;
            }

            if (openParenIndex >= 0 && closeParenIndex > openParenIndex) {
                // Extract function name only if funcName was not explicitly provided
                if (functionRef == null || functionRef.isEmpty()) {
                    funcName = functionName.substring(0, openParenIndex).trim();
                }

                // Extract argument types and construct the signature
                String params = functionName.substring(openParenIndex + 1, closeParenIndex).trim();
                if (!params.isEmpty()) {
                    String[] args = splitParameters(params);
                    List<String> argTypes = new ArrayList<>();

                    for (String arg : args) {
                        arg = arg.trim();
                        // Remove default value assignments (e.g., "int x = 5")
                        int equalsIndex = arg.indexOf('=');
                        if (equalsIndex > 0) {
                            arg = arg.substring(0, equalsIndex).trim();
                        }

                        // Split argument into tokens and extract the type
                        String[] parts = arg.split("\\s+");
                        if (parts.length > 1 && !parts[parts.length - 1].matches(".*[*&]")
                                && !arg.matches("((const|volatile|struct|class|enum|union|typename)\\s+)+\\S+")) {
                            // Identify type by removing the last part (argument name); a last part ending in '*' or '&',
                            // or following only qualifiers such as 'const', belongs to the type of an unnamed argument
                            StringBuilder typeBuilder = new StringBuilder();
                            for (int i = 0; i < parts.length - 1; i++) {
                                if (i > 0) typeBuilder.append(' ');
                                typeBuilder.append(parts[i]);
                            }
                            argTypes.add(typeBuilder.toString().trim());
                        } else {
                            // If only one token is present, or the parameter is unnamed, assume it is the type
                            argTypes.add(arg);
                        }
                    }

                    // Construct function signature with only argument types
                    sig = "(" + String.join(", ", argTypes) + ")";
                } else {
                    sig = "()";  // Function with no parameters
                }
            }

            this.functionName = funcName;
            this.signature = sig;
            this.declaration = declaration;

            // Store in function map
            memberFunctionMap.put(getFullName(), this);
        }


        // Splits a parameter list on commas that are not nested in brackets
        private String[] splitParameters(String params) {
            List<String> result = new ArrayList<>();
            int depth = 0;
            int start = 0;
            for (int i = 0; i < params.length(); i++) {
                char c = params.charAt(i);
                if (c == '<' || c == '(' || c == '[') {
                    depth++;
                } else if ((c == '>' || c == ')' || c == ']') && depth > 0) {
                    depth--;
                } else if (c == ',' && depth == 0) {
                    result.add(params.substring(start, i));
                    start = i + 1;
                }
            }
            result.add(params.substring(start));
            return result.toArray(new String[0]);
        }

        public String getFullName() {
            return functionName + (signature != null ? signature : "()");
        }

        public String getFunctionName() {
            return functionName;
        }

        public void setFunctionName(String functionName) {
            this.functionName = functionName;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getDeclaration() {
            return declaration;
        }

        public void setDeclaration(String declaration) {
            this.declaration = declaration;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            MemberFunctionInfo other = (MemberFunctionInfo) obj;
            if (functionName == null) {
                return other.functionName == null && (signature == null ? other.signature == null : signature.equals(other.signature));
            } else {
                if (signature == null) {
                    return functionName.equals(other.functionName);
                } else {
                    return functionName.equals(other.functionName) && signature.equals(other.signature);
                }
            }
        }

        @Override
        public int hashCode() {
            int result = functionName != null ? functionName.hashCode() : 0;
            result = 31 * result + (signature != null ? signature.hashCode() : 0);
            return result;
        }
    }

    private boolean TypeAbstract = false;
    private ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier[] parent;
    private String className;
    private String uri = "";
    private int nameLength = 0;  // length of the class name
    private int nameOffset = 0;  // offset of the start of the class in the file

    // maps to store member relationships, member functions, and member variables.
    private final Map<String, MemberInfo> realtionMap = new HashMap<>();
    private final Map<String, List<MemberInfo>> relationships = new HashMap<>();
    private final Map<String, MemberFunctionInfo> memberFunctionMap = new HashMap<>();
    private final Map<String, MemberInfo> memberVariableMap = new HashMap<>();

    public CPPClassDiagramInfo(String className) {
        this.setClassName(className);
    }

    public CPPClassDiagramInfo() {}
    
    Set<String> methodSignatures = new HashSet<>();

    public Set<String> getMethodSignatures() {
        return methodSignatures;
    }

    public void setMethodSignatures(Set<String> methodSignatures) {
        this.methodSignatures = methodSignatures;
    }

    Set<String> pureVirtualMethodSignatures = new HashSet<>();

    public Set<String> getPureVirtualMethodSignatures() {
        return pureVirtualMethodSignatures;
    }

    public void setPureVirtualMethodSignatures(Set<String> pureVirtualMethodSignatures) {
        this.pureVirtualMethodSignatures = pureVirtualMethodSignatures;
    }

    public ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier[] getParentList() {
        return parent;
    }

    public void setParentList(ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier[] parent) {
        this.parent = parent;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Records a relationship member under the given related class name.
     *
     * @param subject    The name of the related class.
     * @param memberInfo The member describing the relationship.
     */
    public void setRelationshipType(String subject, MemberInfo memberInfo) {
        if (subject == null || memberInfo == null) {
            return;
        }
        // Skip members that are equal to an existing one, or self references with the same member name
        List<MemberInfo> memberInfoList = relationships.computeIfAbsent(subject, k -> new ArrayList<MemberInfo>());
        boolean exists = memberInfoList.stream().anyMatch(mi -> mi.equals(memberInfo) || 
        (mi.isSelfReference() && memberInfo.isSelfReference()) &&
        mi.getMemberName().equals(memberInfo.getMemberName()));
        
        if (!exists) {
            memberInfoList.add(memberInfo);
        }
    }

    /**
     * Retrieves the relationship members recorded for a given related class name.
     *
     * @param subject The name of the related class.
     * @return The recorded relationship members, or null if none were recorded.
     */
    public List<MemberInfo> getRelationshipType(String subject) {
        return relationships.get(subject);
    }

    /**
     * Retrieves all recorded relationships between the subject class and its members.
     *
     * @return A map of related class names to their relationship members.
     */
    public Map<String, List<MemberInfo>> getAllRelationships() {
        return relationships;
    }

    /**
     * Returns a list of all relationship members.
     *
     * @return List of MemberInfo objects representing relationships.
     */
    public List<MemberInfo> getAllRelationshipMembers() {
        return relationships.values()
                            .stream()
                            .flatMap(List::stream)   // Flatten the list of lists
                            .collect(Collectors.toList());
    }

    public void clearAnalyzedMembers() {
        this.realtionMap.clear();
        this.relationships.clear();
        this.memberFunctionMap.clear();
        this.memberVariableMap.clear();
    }

    /**
     * Stores a member variable in the class.
     *
     * @param memberInfo The member variable details.
     */
    public void addMemberVariable(MemberInfo memberInfo) {
        if (memberInfo != null && memberInfo.getMemberName() != null) {
            memberVariableMap.putIfAbsent(memberInfo.getMemberName(), memberInfo);
        }
    }

    /**
     * Returns all stored member variables.
     *
     * @return A list of member variables.
     */
    public List<MemberInfo> getAllMemberVariables() {
        return new ArrayList<>(memberVariableMap.values());
    }

    public void addMemberFunction(MemberFunctionInfo memberFunctionInfo) {
        if (memberFunctionInfo != null && memberFunctionInfo.getFunctionName() != null) {
            // Use the full name including signature as the key
            memberFunctionMap.putIfAbsent(memberFunctionInfo.getFullName(), memberFunctionInfo);
        }
    }

    /**
     * Retrieves a member function by its full name (including signature) or just the function name.
     * @param functionName The function name to look up, either with or without signature
     * @return The MemberFunctionInfo if found, null otherwise
     */
    public MemberFunctionInfo getMemberFunction(String functionName) {
        // First try looking up by the exact key (full name)
        MemberFunctionInfo info = memberFunctionMap.get(functionName);
        if (info != null) {
            return info;
        }

        // If not found, try to find by function name only
        for (MemberFunctionInfo func : memberFunctionMap.values()) {
            if (func.getFunctionName() != null && func.getFunctionName().equals(functionName)) {
                return func;
            }
        }

        return null;
    }

    /**
     * Returns all stored member functions.
     *
     * @return A list of member functions.
     */
    public List<MemberFunctionInfo> getAllMemberFunctions() {
        return new ArrayList<>(memberFunctionMap.values());
    }

    public String getURI() {
        return uri;
    }

    public void setURIString(String uri) {
        this.uri = uri;
    }

    public int getNameLength() {
        return nameLength;
    }

    public void setNameLength(int nameLength) {
        this.nameLength = nameLength;
    }

    public int getNameOffset() {
        return nameOffset;
    }

    public void setNameOffset(int nameOffset) {
        this.nameOffset = nameOffset;
    }

    private String sourceText;

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public String getSourceText() {
        return sourceText;
    }

    public MemberInfo getRelation(String key) {
        return realtionMap.get(key);
    }

    public IClassMember getIClassMember(String key) {
        if (realtionMap.get(key) != null)
            return realtionMap.get(key);
        
        return memberFunctionMap.get(key);
    }

    private IASTDeclaration[] members;

    public void setMembers(IASTDeclaration[] members) {
        this.members = members;
    }

    public IASTDeclaration[] getMembers() {
        return members;
    }

    public void addMemberAnalyzer(IClassMemberAnalyzer memberAnalyzer) {
        getClassMemberAnalyzerList().add(memberAnalyzer);
    }
    
    private ArrayList<IClassMemberAnalyzer> classMemberAnalyzerList = new ArrayList<>();

    public ArrayList<IClassMemberAnalyzer> getClassMemberAnalyzerList() {
        return classMemberAnalyzerList;
    }

    private String qualifiedName;

    public String getQualifiedName() {
        return qualifiedName;
    }

    public void setQualifiedName(String qualifiedName) {
        this.qualifiedName = qualifiedName;
    }

    private String kind;

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    private boolean isTemplate;

    public boolean getIsTemplate() {
        return isTemplate;
    }

    public void setIsTemplate(boolean isTemplate) {
        this.isTemplate = isTemplate;
    }

    public boolean hasPureVirtualFunction() {
        return CppASTUtils.hasPureVirtualFunction(members);
    }

    public boolean isTypeAbstract() {
        return TypeAbstract;
    }

    public void setTypeAbstract(boolean typeAbstract) {
        TypeAbstract = typeAbstract;
    }
}
