// Stand-in for the Baidu map SDK's MKSuggestionResult: the result of a suggestion search (never produced here).
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
