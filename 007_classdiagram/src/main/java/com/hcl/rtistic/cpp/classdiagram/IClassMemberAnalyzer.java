/*
 * Callback taking one CPPClassDiagramInfo; instances are registered through its addMemberAnalyzer
 * list.
 */
package com.hcl.rtistic.cpp.classdiagram;

public interface IClassMemberAnalyzer {
    public void analyze(CPPClassDiagramInfo cppClassDiagramInfo);
}
