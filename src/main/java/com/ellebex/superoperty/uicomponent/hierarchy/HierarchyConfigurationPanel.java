/*
 * Builds navigation over a domain hierarchy as cards in one card layout, showing one card at a
 * time. The cards are a domain's property editor, an overview table of its child domains, and a
 * list of its non-superoperty child domains. Each card starts with a path of buttons from the
 * base-settings button through the root down to the current domain, built by getPath and laid out
 * by addPath. A card is built on its first request, added under a name derived from the domain,
 * and recorded in one of three sets, so later requests only switch to it. Button listeners call
 * back into the show methods, and HierarchyOverviewPanel calls showPropertyEditorPane when a child
 * is picked.
 */
package com.ellebex.superoperty.uicomponent.hierarchy;

import com.ellebex.superoperty.Domain;
import com.ellebex.superoperty.DomainHierarchyAdapter;
import com.ellebex.superoperty.SuperopertyContainer;
import com.ellebex.superoperty.uicomponent.AuthorizationAdapter;
import com.ellebex.superoperty.uicomponent.DomainPropertyEditorPane;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.wings.SButton;
import org.wings.SCardLayout;
import org.wings.SFlowDownLayout;
import org.wings.SFlowLayout;
import org.wings.SFont;
import org.wings.SLabel;
import org.wings.SPanel;

@SuppressFBWarnings(value="SE_BAD_FIELD", justification="superoperty session should not be serialized")
public class HierarchyConfigurationPanel extends SPanel {

    private static final long serialVersionUID = 3691037681748358457L;
    /**
     * Overview cards are named with these prefixes plus the domain, while editor cards use the
     * bare domain, so the three cards of one domain get distinct names in the shared layout.
     */
    private static final String DOMAIN_OVERVIEW_PANEL = "AFFILIATE_OVERVIEW_PANEL_";
    private static final String NON_SUPEROPERTY_DOMAIN_OVERVIEW_PANEL = "PICKUPSTORE_OVERVIEW_PANEL_";

    private final SCardLayout _contentSwitcher = new SCardLayout();

    /**
     * One button instance placed first in every path; its click hands control to the accessor
     * given to the constructor.
     */
    private final SButton _baseProperties;
    /**
     * Domains whose editor card, domain overview card or non-superoperty overview card already
     * exists; a domain is added only after its card, and its presence makes the matching show
     * method just switch cards.
     */
    private final Set<String> _propertyEditorPanes = new HashSet<>();
    private final Set<String> _domainOverviewPanels = new HashSet<>();
    private final Set<String> _nonSuperopertyDomainOverviewPanels = new HashSet<>();
    private final AuthorizationAdapter _authAdapter;
    private final DomainHierarchyAdapter _hierarchyAdapter;
    private final SuperopertyContainer _superopertyContainer;

    public HierarchyConfigurationPanel(final String domain, final BasePropertyEditorAccessor accessor, final DomainHierarchyAdapter hierarchyAdapter,
            final AuthorizationAdapter authAdapter, final SuperopertyContainer container) {

        _hierarchyAdapter = hierarchyAdapter;
        _authAdapter = authAdapter;
        _superopertyContainer = container;

        setLayout(_contentSwitcher);

        _baseProperties = new SButton("Basis-Einstellungen");
        _baseProperties.setShowAsFormComponent(false);
        _baseProperties.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                accessor.showBasisPropertyPanel();
            }
        });

        showPropertyEditorPane(domain);
    }

    /**
     * Shows a domain's editor card, building it on the first call with the path, the Ebene tiefer
     * and Filialen buttons when the adapter reports such children, and the editor pane. Later
     * calls reuse the card as first built.
     */
    public void showPropertyEditorPane(final String domain) {

        if (_propertyEditorPanes.contains(domain)) {
            _contentSwitcher.show(domain);
            return;
        }

        // Example: for grandchild G of child C of root R the path is Basis-Einstellungen, R,
        // Übersicht, C, Übersicht, G, with G last and so shown bold.
        List<SButton> path = new ArrayList<>();
        path.add(_baseProperties);
        path.addAll(getPath(domain));

        SButton btnChildDomains = null;
        List<Domain> childDomains = _hierarchyAdapter.getChildDomains(domain);
        if (childDomains != null && childDomains.size() > 0) {
            btnChildDomains = new SButton("Ebene tiefer");
            btnChildDomains.setShowAsFormComponent(true);

            btnChildDomains.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent event) {

                    // The path is rebuilt on each click, giving fresh buttons for the overview
                    // card; if that card already exists, this path goes unused.
                    List<SButton> path = new ArrayList<>();
                    path.add(_baseProperties);
                    path.addAll(getPath(domain));

                    // The appended Übersicht button ends the path, so it is bold and, per its
                    // listener, reopens this domain's own overview.
                    addOverviewButton(domain, path);
                    showDomainOverviewPanel(domain, path);
                }
            });
        }

        SButton btnNonSuperopertyChildDomains = null;
        List<Domain> nonSuperopertyChildDomains = _hierarchyAdapter.getNonSuperopertyChildDomains(domain);
        if (nonSuperopertyChildDomains != null && nonSuperopertyChildDomains.size() > 0) {
            btnNonSuperopertyChildDomains = new SButton("Filialen");
            btnNonSuperopertyChildDomains.setShowAsFormComponent(true);

            btnNonSuperopertyChildDomains.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent event) {

                    List<SButton> path = new ArrayList<>();
                    path.add(_baseProperties);
                    path.addAll(getPath(domain));

                    // A disabled bold Filialen button ends this path and marks the current card
                    // without acting as a link.
                    addNonSuperopertyClientButton(path);
                    showNonSuperopertyDomainOverviewPanel(domain, path);
                }
            });
        }

        SPanel pathPanel = new SPanel();
        addPath(pathPanel, path);

        // The separator appears only when at least one child button follows it.
        if (btnChildDomains != null || btnNonSuperopertyChildDomains != null) {
            pathPanel.add(new SLabel("    >  "));
        }
        if (btnChildDomains != null) {
            pathPanel.add(btnChildDomains);
        }
        if (btnNonSuperopertyChildDomains != null) {
            pathPanel.add(btnNonSuperopertyChildDomains);
        }

        SPanel content = new SPanel();
        content.setLayout(new SFlowDownLayout());
        content.add(pathPanel);
        content.add(new DomainPropertyEditorPane(_superopertyContainer, domain, _authAdapter));

        // The card is named by the bare domain string, the name that the early return above looks
        // up.
        add(content, domain);
        _contentSwitcher.show(domain);
        _propertyEditorPanes.add(domain);
    }

    /**
     * Shows the overview of a domain's child domains. The path argument is used only when the card
     * is first built.
     */
    private void showDomainOverviewPanel(final String domain, final List<SButton> path) {

        if (_domainOverviewPanels.contains(domain)) {
            _contentSwitcher.show(DOMAIN_OVERVIEW_PANEL + domain);
            return;
        }

        SPanel content = new SPanel();

        SPanel pathPanel = new SPanel();
        addPath(pathPanel, path);

        content.add(pathPanel);
        content.add(new HierarchyOverviewPanel(this, domain, _hierarchyAdapter));

        add(content, DOMAIN_OVERVIEW_PANEL + domain);
        _contentSwitcher.show(DOMAIN_OVERVIEW_PANEL + domain);
        _domainOverviewPanels.add(domain);
    }

    private void showNonSuperopertyDomainOverviewPanel(final String domain, final List<SButton> path) {

        if (_nonSuperopertyDomainOverviewPanels.contains(domain)) {
            _contentSwitcher.show(NON_SUPEROPERTY_DOMAIN_OVERVIEW_PANEL + domain);
            return;
        }

        SPanel content = new SPanel();

        SPanel pathPanel = new SPanel();
        addPath(pathPanel, path);

        content.add(pathPanel);
        content.add(new NonSuperopertyClientOverviewPanel(domain, _hierarchyAdapter));

        add(content, NON_SUPEROPERTY_DOMAIN_OVERVIEW_PANEL + domain);
        _contentSwitcher.show(NON_SUPEROPERTY_DOMAIN_OVERVIEW_PANEL + domain);
        _nonSuperopertyDomainOverviewPanels.add(domain);
    }

    /**
     * Recurses up through getParentDomainFor until isRootDomain holds, then adds buttons from the
     * root down. Each non-root domain is preceded by its own Übersicht button. Example: for C
     * under root R the result is R, Übersicht, C.
     */
    private List<SButton> getPath(final String domain) {

        if (_hierarchyAdapter.isRootDomain(domain)) {
            List<SButton> result = new ArrayList<>();
            result.add(createShowDomainButton(domain));
            return result;

        } else {
            List<SButton> result = getPath(_hierarchyAdapter.getParentDomainFor(domain));
            addOverviewButton(domain, result);
            result.add(createShowDomainButton(domain));
            return result;
        }
    }

    /**
     * Appends an Übersicht button for the domain. The listener keeps the list itself, so its
     * last-position check sees buttons added later, such as the domain button getPath appends
     * right after.
     */
    private void addOverviewButton(final String domain, final List<SButton> path) {
        SButton btn = new SButton("Übersicht");
        path.add(btn);
        btn.setShowAsFormComponent(false);
        btn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                // Last in its path, the button marks the domain's own overview. Inside a domain's
                // path it opens the parent's overview, which lists the domain and its siblings,
                // under new buttons, as the parent's "Ebene tiefer" button does.
                if (path.get(path.size() - 1) == btn) {
                    showDomainOverviewPanel(domain, path);
                } else {
                    String parent = _hierarchyAdapter.getParentDomainFor(domain);
                    List<SButton> parentPath = new ArrayList<>();
                    parentPath.add(_baseProperties);
                    parentPath.addAll(getPath(parent));
                    addOverviewButton(parent, parentPath);
                    showDomainOverviewPanel(parent, parentPath);
                }
            }
        });
    }

    /**
     * Appends a bold, disabled Filialen button that only ends the path of a non-superoperty
     * overview.
     */
    private void addNonSuperopertyClientButton(final List<SButton> path) {
        SButton btn = new SButton("Filialen");
        path.add(btn);
        setBold(btn);
        btn.setShowAsFormComponent(false);
        btn.setEnabled(false);
    }

    /**
     * The button shows the adapter's display name and opens the domain's editor card, building it
     * on first click if needed.
     */
    private SButton createShowDomainButton(final String domain) {
        SButton b = new SButton(_hierarchyAdapter.getDisplayName(domain));
        b.setShowAsFormComponent(false);
        b.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                showPropertyEditorPane(domain);
            }
        });
        return b;
    }

    /**
     * Puts " > " between neighbouring buttons and bolds the last one, which marks the current
     * card; an empty path adds nothing.
     */
    private void addPath(final SPanel panel, final List<SButton> path) {
        panel.setLayout(new SFlowLayout());
        Iterator<SButton> iter = path.iterator();
        while (iter.hasNext()) {
            SButton b = iter.next();
            panel.add(b);

            if (iter.hasNext()) {
                panel.add(new SLabel(" > "));
            } else {
                setBold(b);
            }
        }
    }

    /**
     * Bolds the button's existing font; if it has none, a size-9 font is made first so the style
     * has a font to apply to.
     */
    private void setBold(final SButton b) {
        SFont font = b.getFont();
        if (font == null) {
            font = new SFont();
            font.setSize(9);
        }
        font.setStyle(Font.BOLD);
        b.setFont(font);
    }

}
