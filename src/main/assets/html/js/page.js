// Functions that the app calls in every bundled page.

function changeCss(file) {
    document.getElementById('css').setAttribute('href', file);
}

function scrollToIdElement(id) {
    var element = document.getElementById(id);
    if (element) element.scrollIntoView();
}

// The title of the element with that id, shown as the navigation bar title.
function getElementById(id) {
    var element = document.getElementById(id);
    return element ? element.title : '';
}

var highlights = [];
var currentHighlight = -1;

// Marks every occurrence of query in the page's text and returns their count.
function uiWebview_HighlightAllOccurencesOfString(query) {
    uiWebview_RemoveAllHighlights();
    var needle = query.toLowerCase();
    if (needle.length === 0) return 0;
    var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
    var nodes = [];
    while (walker.nextNode()) nodes.push(walker.currentNode);
    nodes.forEach(function (node) {
        var index;
        while ((index = node.nodeValue.toLowerCase().indexOf(needle)) >= 0) {
            var match = node.splitText(index);
            node = match.splitText(needle.length);
            var mark = document.createElement('span');
            mark.className = 'uiWebviewHighlight';
            mark.style.backgroundColor = 'yellow';
            match.parentNode.replaceChild(mark, match);
            mark.appendChild(match);
            highlights.push(mark);
        }
    });
    return highlights.length;
}

function showHighlight(step) {
    if (highlights.length === 0) return;
    if (currentHighlight >= 0) highlights[currentHighlight].style.backgroundColor = 'yellow';
    currentHighlight = (currentHighlight + step + highlights.length) % highlights.length;
    highlights[currentHighlight].style.backgroundColor = 'orange';
    highlights[currentHighlight].scrollIntoView();
}

function goNext() {
    showHighlight(1);
}

function goPrev() {
    showHighlight(currentHighlight < 0 ? 0 : -1);
}

// Takes the marks away and leaves the text as it was.
function uiWebview_RemoveAllHighlights() {
    highlights.forEach(function (mark) {
        var parent = mark.parentNode;
        parent.replaceChild(mark.firstChild, mark);
        parent.normalize();
    });
    highlights = [];
    currentHighlight = -1;
}
