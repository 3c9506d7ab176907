// Part of the host stand-in.
package io.jmix.ui.xml.layout.loader;

import io.jmix.ui.Fragments;
import io.jmix.ui.WindowConfig;
import io.jmix.ui.component.Fragment;
import io.jmix.ui.screen.ScreenFragment;
import org.springframework.beans.factory.annotation.Autowired;

/** A {@code <fragment screen="..."/>} element: the fragment created for the screen or fragment being loaded. */
public class FragmentLoader extends AbstractComponentLoader<Fragment> {
    @Autowired
    private Fragments fragments;
    @Autowired
    private WindowConfig windowConfig;

    @Override
    @SuppressWarnings("unchecked")
    public void createComponent() {
        Class<? extends ScreenFragment> fragmentClass = (Class<? extends ScreenFragment>)
                windowConfig.getWindowInfo(element.attributeValue("screen")).getControllerClass();
        resultComponent = fragments.create(context.getFrameOwner(), fragmentClass).getFragment();
    }

    @Override
    public void loadComponent() {
        loadComponentAttributes(resultComponent, element);
    }
}
